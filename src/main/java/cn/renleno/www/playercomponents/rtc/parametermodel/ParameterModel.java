/*
 * Base call parameter holder: keeps the answering device id and the session id, both null until
 * set, and implements Serializable, which every subclass inherits.
 */
package cn.renleno.www.playercomponents.rtc.parametermodel;

import java.io.Serializable;

/**
 * sessionId is protected, unlike answerDeviceId, so subclasses can read or write it directly
 * instead of through the accessors.
 */
public class ParameterModel implements Serializable {

	/**
	 * 接听设备id
	 */
	private String answerDeviceId;

	/**
	 * 会话id
	 */
	protected String sessionId;

	/**
	 * 获取接听设备id
	 * @return
	 */
	public String getAnswerDeviceId() {
		return answerDeviceId;
	}

	/**
	 * 设置接听设备id
	 * @param answerDeviceId
	 */
	public void setAnswerDeviceId(String answerDeviceId) {
		this.answerDeviceId = answerDeviceId;
	}



	/**
	 * 获取会话id
	 * @return
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * 设置会话id
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
