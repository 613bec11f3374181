/*
 * Pairs a split type code with its message text in a mutable holder.
 */
package cn.renleno.www.models;

public class CommandMsg {

	// 拆分类型
	private int transitType;
	// 消息内容
	private String msgContent;

	public int getTransitType() {
		return transitType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setTransitType(int transitType) {
		this.transitType = transitType;
	}

	/**
	 * Stores both values as given, with no check for null content.
	 */
	public CommandMsg(int transitType, String msgContent) {
		this.transitType = transitType;
		this.msgContent = msgContent;
	}

}
