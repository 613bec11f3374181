/*
 * Pairs a call's session id with the proxy device for that call. It can be built directly or
 * extracted from an RtcCallModel whose parameter parses as a ProxyCallParameterModel. A lastTime
 * timestamp can be kept per instance. Two instances count as equal when they share both a non-null
 * device and a non-null session id.
 */
package cn.renleno.www.playercomponents.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.ProxyCallParameterModel;

import com.google.gson.reflect.TypeToken;

/**
 * 用于保存代理呼叫的代理设备对象。
 */

public class ProxyPlayerInfo {

    /**
     * It is transient, so Gson skips it by default and it is not part of the serialized form. It
     * starts at 0 until setLastTime is called.
     */
    private transient long lastTime = 0;

    private String sessionId;

    private PlayerInfo playerInfo;

    public ProxyPlayerInfo(RtcCallModel rtcCallModel) {
        // The session id is taken before the parameter is parsed. If parsing fails, the object
        // still has its session id but playerInfo stays null.
        sessionId = rtcCallModel.getSessionId();
        try {
            ProxyCallParameterModel pcm = (ProxyCallParameterModel) rtcCallModel.getParameter(new TypeToken<ProxyCallParameterModel>() {
            }.getType());
            // Only the first proxy device is kept. A null or empty device list gives a null
            // playerInfo.
            playerInfo = pcm.getProxyDevices() != null && !pcm.getProxyDevices().isEmpty() ? pcm.getProxyDevices().get(0) : null;
        } catch (Exception e) {
            // Any exception, including a null pcm or a parameter that fails to parse, is printed
            // and then swallowed; the constructor does not rethrow.
            e.printStackTrace();
        }
    }

    public ProxyPlayerInfo(String sessionId, PlayerInfo playerInfo) {
        this.sessionId = sessionId;
        this.playerInfo = playerInfo;
    }


    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProxyPlayerInfo)) return false;
        ProxyPlayerInfo that = (ProxyPlayerInfo) o;
        // Both fields must be non-null on this side. Two distinct instances whose playerInfo or
        // sessionId is null are never equal, even to each other.
        return getPlayerInfo() != null && getPlayerInfo().equals(that.getPlayerInfo()) && getSessionId() != null && getSessionId().equals(that.getSessionId());
    }


}
