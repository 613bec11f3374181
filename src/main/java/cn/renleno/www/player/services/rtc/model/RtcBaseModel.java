/*
 * Shared base for call and speech models. It holds the session id, call name, content and type,
 * and a voice/video mode. It keeps the calling terminal's PlayerInfo and timing fields that are
 * not serialized. Session id alone decides equality and hash, so models of any subclass with the
 * same session compare equal. Convenience accessors delegate to the held player and fall back to
 * null or 0 when there is none.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;

import java.io.Serializable;

public class RtcBaseModel implements Serializable {


    /**
     * CALL_DEFAULT and CALL_TYPE_AVC both equal 0. CALL_DEFAULT is the starting callVoiceVideo,
     * apart from CALL_VOICE 1 and CALL_VIDEO 2.
     */
    public static final int CALL_DEFAULT = 0;  //默认（还没有回调）
    public static final int CALL_TYPE_AVC = 0; //平安呼叫
    public static final int CALL_TYPE_NURSING = 1; //护理呼叫
    public static final int CALL_TYPE_BACKUP = 2; //后备呼叫
    public static final int CALL_TYPE_SOS = 3; //SOS报警
    public static final int CALL_TYPE_COUNTDOWN = 4; //倒计时结束呼叫
    public static final int CALL_TYPE_OPEN_DOOR = 5; //门外开门呼叫
    public static final int CALL_TYPE_VISIT = 6; //探视
    public static final int CALL_TYPE_SPEECH = 7; //广播
    public static final int CALL_TYPE_CUSTOM = 8; //自定义通道

    public static final int CALL_VOICE = 1; //语音呼叫
    public static final int CALL_VIDEO = 2; //视频呼叫

    private String sessionId;

    public RtcBaseModel() {
    }

    /**
     * Takes DataProvider's local PlayerInfo and writes the local IP into that object. A null
     * PlayerInfo here throws NullPointerException.
     */
    public RtcBaseModel(String sessionId) {
        this.sessionId = sessionId;
        player = DataProvider.getInstance().getLocalPlayerInfo();
        player.setIp(DataProvider.getInstance().getLocalIpAddress());
    }

    /**
     * Writes the local IP into the passed PlayerInfo, replacing any IP it had; a null playerInfo
     * throws NullPointerException.
     */
    public RtcBaseModel(String sessionId, PlayerInfo playerInfo) {
        this.sessionId = sessionId;
        player = playerInfo;
        player.setIp(DataProvider.getInstance().getLocalIpAddress());
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the held reference, so changes made through it, or through setDeviceId, setCode and
     * setIp, show up in every holder of that object.
     */
    public PlayerInfo getPlayer() {
        return player;
    }

    public void setPlayer(PlayerInfo player) {
        this.player = player;
    }

    //服务端设置
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 30 * 1000 evaluates to 30000.
     */
    public static final long EXPIRE_TIME = 30 * 1000;
    /**
     * Transient, so Java serialization skips time, lastTime and udpCount; after deserialization
     * they read 0.
     */
    private transient long time;
    private transient long lastTime = 0;
    private transient long udpCount = 0;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void increaseUdpCount() {
        udpCount = udpCount + 1;
    }

    public long getUdpCount() {
        return udpCount;
    }

    //呼叫名称
    private String callName;

    public String getCallName() {
        return callName;
    }

    //服务端设置
    public final void setCallName(String callName) {
        this.callName = callName;
    }

    //呼叫内容
    private String callContent;

    /**
     * Trims on read only; the stored value is unchanged. " help " reads as "help", and null stays
     * null.
     */
    public String getCallContent() {
        if (callContent != null)
            return callContent.trim();
        return callContent;
    }

    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }

    //呼叫类型
    private int callType = -1;

    /**
     * Returns -1 until setCallType is called.
     */
    public final int getCallType() {
        return callType;
    }

    //服务端设置
    public final void setCallType(int callType) {
        this.callType = callType;
    }

    //主叫播放端信息
    private PlayerInfo player;

    //部分信息重载，方便使用
    public final String getDeviceId() {
        // These getters read through player and return null when it is absent; getOrderNo returns
        // 0 instead.
        if (player != null)
            return player.getDeviceId();
        return null;
    }

    public final String getName() {
        if (player != null)
            return player.getName();
        return null;
    }

    public final String getCode() {
        if (player != null)
            return player.getCode();
        return null;
    }

    public final String getIp() {
        if (player != null)
            return player.getIp();
        return null;
    }

    //部分信息的设置，写入主叫播放端信息
    public final void setDeviceId(String deviceId) {
        // The setters do nothing when there is no player, so the value is dropped.
        if (player != null)
            player.setDeviceId(deviceId);
    }

    public final void setCode(String code) {
        if (player != null)
            player.setCode(code);
    }

    public final void setIp(String ip) {
        if (player != null)
            player.setIp(ip);
    }

    public String getWard() {
        if (player != null)
            return player.getWard();
        return null;
    }

    public String getBed() {
        if (player != null)
            return player.getBed();
        return null;
    }

    public String getRoom() {
        if (player != null)
            return player.getRoom();
        return null;
    }

    public String getWardCode(){
        if(player != null)
            return player.getWardCode();
        return null;
    }

    public int getOrderNo() {
        if (player != null)
            return player.getOrderNo();
        return 0;
    }

    /**
     * Starts at 0 (CALL_DEFAULT) until set to CALL_VOICE or CALL_VIDEO.
     */
    private int callVoiceVideo = CALL_DEFAULT;

    public int getCallVoiceVideo() {
        return callVoiceVideo;
    }

    public void setCallVoiceVideo(int callVoiceVideo) {
        this.callVoiceVideo = callVoiceVideo;
    }

    @Override
    public boolean equals(Object obj) {
        // Any non-null argument is cast, so a non-RtcBaseModel object throws ClassCastException.
        // Two models whose session ids are both null are equal.
        if( obj != null){
            RtcBaseModel cCallModel = (RtcBaseModel) obj;
            return this.sessionId == null ? cCallModel.sessionId == null : this.sessionId.equals( cCallModel.sessionId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null session id hashes to 0, and equal session ids give equal hashes.
        return sessionId != null ? sessionId.hashCode() : 0;
    }
}
