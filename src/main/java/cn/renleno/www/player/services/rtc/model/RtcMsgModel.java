/*
 * Wraps one UDP session description with its recipients and sending settings. Recipients are given
 * either as PlayerInfo devices or as raw IPs, with notIps listing IPs to skip and sendType
 * choosing single or group sending. An MD5 of the description's JSON is taken at construction and
 * whenever the description is replaced. equals matches on that digest and otherwise on the session
 * id parsed from the description, so two messages for the same session count as one entry in
 * hash-based collections.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class RtcMsgModel implements Serializable {
    /**
     * Digest of the session description's Gson JSON; only the constructors and
     * setSessionDescription keep it in step.
     */
    private String md5;

    private List<PlayerInfo> devices;

    private List<String> ips;

    private List<String> notIps;

    private UdpSessionDescription sessionDescription;

    /**
     * count defaults to 1 and frequency to 3000 unless the setters change them; this class only
     * stores them.
     */
    private int count = 1;

    private int frequency = 3000;

    /**
     * 发送类型，0：单独发送；1：群发
     */
    private int sendType = SEND_TYPE_SINGLE;

    /**
     * transient keeps the thread out of Java serialization and out of Gson's default JSON output.
     */
    transient private Thread sendThread;

    /**
     * @param devices 接收终端的列表， 与指定发送用的ip列表，2，3互为互斥
     * @param notIps 不发送终端的ip列表
     */
    public RtcMsgModel(UdpSessionDescription sessionDescription, List<PlayerInfo> devices, List<String> notIps) {
        this.devices = devices;
        this.sessionDescription = sessionDescription;
        // Hashing the JSON form gives two descriptions with identical serialized fields the same
        // md5.
        md5 = StringUtil.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.sendType = SEND_TYPE_SINGLE;
    }

    /**
     * @param devices 接收终端的列表， 与指定发送用的ip列表，2，3互为互斥
     * @param notIps 不发送终端的ip列表
     * @param sendType 发送类型，0：单独发送；1：群发
     */
    public RtcMsgModel(UdpSessionDescription sessionDescription, List<PlayerInfo> devices, List<String> notIps, int sendType) {
        this.devices = devices;
        this.sessionDescription = sessionDescription;
        md5 = StringUtil.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.sendType = sendType;
    }

    /**
     * @param ips 指定发送用的ip列表，接收终端的列表， 与2，3互为互斥
     * @param notIps 不发送终端的ip列表
     */
    public RtcMsgModel(List<String> ips, UdpSessionDescription sessionDescription, List<String> notIps) {
        this.ips = ips;
        this.sessionDescription = sessionDescription;
        md5 = StringUtil.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.sendType = SEND_TYPE_SINGLE;
    }

    /**
     * @param ips 指定发送用的ip列表，接收终端的列表， 与2，3互为互斥
     * @param notIps 不发送终端的ip列表
     * @param sendType 发送类型，0：单独发送；1：群发
     */
    public RtcMsgModel(List<String> ips, UdpSessionDescription sessionDescription, List<String> notIps, int sendType) {
        this.ips = ips;
        this.sessionDescription = sessionDescription;
        md5 = StringUtil.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
        this.notIps = notIps;
        this.sendType = sendType;
    }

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
        // Recomputes md5 so equals keeps matching the new description.
        md5 = StringUtil.getMd5(GSONHelper.getInstance().toJson(sessionDescription));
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

    /**
     * Private no-arg constructor; reflection-based creators such as Gson can still call it.
     */
    private RtcMsgModel() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        final RtcMsgModel that = (RtcMsgModel)obj;
        // Matching digests settle equality at once; a mismatch or a null md5 falls through to the
        // session-id check.
        if(md5!=null){
            if(md5.equals(that.md5)){
                return true;
            }
        }

        String sId = getSessionId(this);
        String thatId = getSessionId(that);

        // Case-insensitive id match; if this model has no id the result is false, even when the
        // other id is null too.
        return sId != null && sId.equalsIgnoreCase(thatId);
    }

    @Override
    public int hashCode() {
        // Equal MD5s imply the same description and so the same session id.
        String sId = getSessionId(this);
        if (sId != null) {
            // Upper- then lower-casing with ROOT gives ids that differ only in letter case the
            // same hash, in line with equalsIgnoreCase.
            return sId.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
        }
        // Falls back to md5, then 0, when no session id can be parsed.
        return md5 != null ? md5.hashCode() : 0;
    }

    public static String getSessionId(RtcMsgModel model){
        String sessionId = null;
        // Needs both type and description; the description JSON is parsed as RtcBaseModel just to
        // read its session id, so every call re-parses it.
        if(model != null && model.sessionDescription !=null && model.sessionDescription.type !=null && model.sessionDescription.description !=null){
            RtcBaseModel baseModel = GSONHelper.getInstance().fromJson(model.sessionDescription.description, new TypeToken<RtcBaseModel>(){}.getType());
            if(baseModel !=null){
                sessionId = baseModel.getSessionId();
            }
        }
        return sessionId;
    }

    public static final int SEND_TYPE_SINGLE = 0;
    public static final int SEND_TYPE_MULTI = 1;
}
