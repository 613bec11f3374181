/*
 * Serializable holder for a single value, the answering device id, which is null until it is set.
 */
package cn.renleno.www.playercomponents.rtc.model;

import java.io.Serializable;

public class ParameterModel implements Serializable {

    private String answerDeviceId; // 应答设备id

    public String getAnswerDeviceId() {
        return answerDeviceId;
    }

    public void setAnswerDeviceId(String answerDeviceId) {
        this.answerDeviceId = answerDeviceId;
    }
}
