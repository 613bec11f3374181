package cn.renleno.www.player.services.rtc.model;

/**
 * The answered terminal's reply to a TcpRequestModel (JSON): the session id it answers and its
 * own device id.
 */
public class TcpResponseModel {
    private String sessionId;
    private String deviceId;

    public TcpResponseModel(String sessionId, String deviceId) {
        this.sessionId = sessionId;
        this.deviceId = deviceId;
    }
}
