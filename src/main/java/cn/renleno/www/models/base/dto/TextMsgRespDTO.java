/*
 * Response shape of a text message, echoing the request's timestamp and instruction beside a data
 * string and a type code.
 */
package cn.renleno.www.models.base.dto;

public class TextMsgRespDTO {
	/**
	 * Codes meant for msgType; the setter accepts any string, so nothing ties the field to these
	 * two values.
	 */
	public static final String MSG_TYPE_REPLY = "1";
	public static final String MSG_TYPE_RESPONSE = "2";
	String msgType;
	String reqTimeStamp;
	String reqInstruct;
	String data;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReqTimeStamp() {
		return reqTimeStamp;
	}

	public void setReqTimeStamp(String reqTimeStamp) {
		this.reqTimeStamp = reqTimeStamp;
	}

	public String getReqInstruct() {
		return reqInstruct;
	}

	public void setReqInstruct(String reqInstruct) {
		this.reqInstruct = reqInstruct;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
