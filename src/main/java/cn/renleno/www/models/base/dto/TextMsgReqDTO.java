/*
 * Request shape of a text message: an instruction, a sub-instruction and a timestamp, all kept as
 * strings and read or replaced through plain getters and setters.
 */
package cn.renleno.www.models.base.dto;

public class TextMsgReqDTO {
	private String instruct;
	private String subInstruct;
	private String timeStamp;

	public String getInstruct() {
		return instruct;
	}

	public void setInstruct(String instruct) {
		this.instruct = instruct;
	}

	public String getSubInstruct() {
		return subInstruct;
	}

	public void setSubInstruct(String subInstruct) {
		this.subInstruct = subInstruct;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
