/*
 * Wraps one UDP session description together with where to send it: target devices or IPs, IPs to
 * skip, a repeat count, an interval and a single or multi send mode. Every constructor and
 * setSessionDescription recompute md5 from the description's JSON, so the hash follows the
 * description while the other setters leave it alone. equals treats two messages as the same when
 * their md5 matches or when the session ids parsed from their descriptions match ignoring case,
 * and hashCode follows that session id.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.util.VirtualAssistUtils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * RTC消息实体，封装UDP会话描述及发送目标
 */
public class RtcMsgModel implements Serializable {

    //单对单顺序传入目标
    public static final int SEND_TYPE_SINGLE = 0;
    //多个对象分别同时传入目标
    public static final int SEND_TYPE_MULTI = 1;
    /**
     * Replacing it through setSessionDescription keeps md5 in step. Writing it any other way would
     * leave a stale hash.
     */
    private UdpSessionDescription sessionDescription;

    private String md5;

    // udp的目标设备
    private List<PlayerInfo> devices;
    // 排除的ip
    private List<String> notIps;
    // udp的目标ip地址
    private List<String> ips;
    // 发送次数，默认为1次
    private int count;

    /**
     * Transient, so the thread is left out of Java serialization and Gson output.
     */
    private transient Thread sendThread;

    /**
     * Default spacing between repeated sends. Every constructor keeps it because it is set by the
     * field initializer.
     */
    private int frequency = 3000;

    // 发送方式：多个对象同时发送，或按照顺序单个发送
    private int sendType;


    ///***************************************************************************构造函数
    private RtcMsgModel() {
        // Gives instances created through the no-argument constructor one send and single mode,
        // matching the public constructors.
        count = 1;
        sendType = SEND_TYPE_SINGLE;
    }

    public RtcMsgModel(List<String> ips, UdpSessionDescription sessionDescription, List<String> notIps) {
        this.ips = ips;
        this.sessionDescription = sessionDescription;
        // The hash covers the whole description JSON, so two descriptions that differ in any field
        // hash differently even when they share a session id.
        md5 = VirtualAssistUtils.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.count = 1;
        this.sendType = SEND_TYPE_SINGLE;
    }

    public RtcMsgModel(UdpSessionDescription sessionDescription, List<PlayerInfo> devices, List<String> notIps) {
        this.devices = devices;
        this.sessionDescription = sessionDescription;
        md5 = VirtualAssistUtils.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.count = 1;
        this.sendType = SEND_TYPE_SINGLE;
    }

    public RtcMsgModel(UdpSessionDescription sessionDescription, List<PlayerInfo> devices, List<String> notIps, int sendType) {
        this.devices = devices;
        this.sessionDescription = sessionDescription;
        md5 = VirtualAssistUtils.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.count = 1;
        this.sendType = sendType;
    }

    public RtcMsgModel(List<String> ips, UdpSessionDescription sessionDescription, List<String> notIps, int sendType) {
        this.ips = ips;
        this.sessionDescription = sessionDescription;
        md5 = VirtualAssistUtils.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.count = 1;
        this.sendType = sendType;
    }
    ///***************************************************************************From getter/setter
    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public List<PlayerInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<PlayerInfo> devices) {
        this.devices = devices;
    }

    public List<String> getNotIps() {
        return notIps;
    }

    public void setNotIps(List<String> notIps) {
        this.notIps = notIps;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public UdpSessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public void setSessionDescription(UdpSessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
        this.md5 = VirtualAssistUtils.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Thread getSendThread() {
        return sendThread;
    }

    public void setSendThread(Thread sendThread) {
        this.sendThread = sendThread;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj!=null) {
            RtcMsgModel rtcMsgModel = (RtcMsgModel) obj;
            // An md5 match is checked first. Otherwise the session id is parsed from both
            // descriptions. Two messages with different content but the same session id are still
            // equal.
            if(this.md5!=null&&this.md5.equals(rtcMsgModel.md5)){
                result = true;
            }else{
                String thisSessionId = getSessionId(this);
                String sessionId = getSessionId(rtcMsgModel);
                if (thisSessionId != null && thisSessionId.equalsIgnoreCase(sessionId)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Equal MD5s imply the same description and so the same session id.
        String sId = getSessionId(this);
        if (sId != null) {
            // Normalized to lower case so ids that equalsIgnoreCase treats as equal also hash the
            // same. Example: "AbC" and "abc" both hash as "abc".
            return sId.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
        }
        // Used only when no session id can be parsed, so the hash then depends on the
        // description's md5 alone.
        return md5 != null ? md5.hashCode() : 0;
    }

    public static String getSessionId(RtcMsgModel model) {
        String sessionId = null;
        if (model != null && model.sessionDescription != null) {
            SessionDescriptionType type = model.sessionDescription.type;
            // Both the type and the description text must be present. Otherwise the id stays null.
            if (type != null && model.sessionDescription.description != null) {
                // Parses the description JSON again on every call, so equals and hashCode each pay
                // for one or two parses.
                RtcBaseModel rtcModel = GSONHelper.getInstance().fromJson(model.sessionDescription.description, new TypeToken<RtcBaseModel>() {
                }.getType());
                if (rtcModel != null) {
                    sessionId = rtcModel.getSessionId();
                }
            }
        }
        return sessionId;
    }
}
