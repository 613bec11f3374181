package cn.renleno.www.player.services.rtc.model;

/**
 * First line a calling terminal sends on the call's TCP connection (JSON): the call's session id
 * and the caller's device id.
 */
public class TcpRequestModel {
    private String sessionId;
    private String deviceId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
