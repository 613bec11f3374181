/*
 * Base holder that the other call parameter models extend, carrying an answering device ID and a
 * session ID; as it is Serializable, subclass instances can be serialized too.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

import java.io.Serializable;

public class ParameterModel implements Serializable {

    private String answerDeviceId;

    /**
     * Protected, unlike answerDeviceId, so subclasses can read and write it directly without the
     * accessors.
     */
    protected String sessionId;

    public String getAnswerDeviceId() {
        return answerDeviceId;
    }

    public void setAnswerDeviceId(String answerDeviceId) {
        this.answerDeviceId = answerDeviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
