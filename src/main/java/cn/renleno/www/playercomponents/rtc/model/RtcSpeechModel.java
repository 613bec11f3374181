/*
 * Holds the settings of a speech broadcast session with call type 7: the broadcast address and
 * port, the encoder and recorder parameters, volume, broadcast mode, and a map of session state
 * per device. The audio values are Android AudioFormat, MediaRecorder and MediaCodecInfo
 * constants, and setters can change them before use. The model travels between components as a
 * Parcelable, and writeToParcel and the Parcel constructor handle the same fields in the same
 * order. The device map is transient and never parcelled, and updateSpeechState uses it to record
 * each device's latest state and report whether anything changed.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.util.Constants;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RtcSpeechModel extends RtcBaseModel implements Serializable, Parcelable {
    // 广播地址
    private String castIp = Constants.MULTI_BROADCAST_IP;
    // 广播端口
    private int castPort = Constants.MULTI_BROADCAST_PORT;
    // 音频解码类型
    private String mime = "audio/mp4a-latm";
    // 音频采样率
    private int sampleRate = 44100;
    // 声道配置
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 声道数
    private int channelCount = 2;
    // 音频编码比特率
    private int bitRate = Math.min(49152, 24576);
    // 音频是否为adts AAC
    private int isAdts = 1;
    // 音频源
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    // 音频精度
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 音频配置
    private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    // 音频音量
    private int volume = 100;
    // 播放模式，默认为1
    private int broadcastMode = 1;
    // 广播列表（设备id -> 会话状态）
    private transient Map<String, String> hashMap;

    /**
     * Rebuilds the model through the Parcel constructor, which sets call type 7 as well.
     */
    public static final Parcelable.Creator<RtcSpeechModel> CREATOR = new Parcelable.Creator<RtcSpeechModel>() {
        @Override
        public RtcSpeechModel createFromParcel(Parcel in) {
            return new RtcSpeechModel(in);
        }

        @Override
        public RtcSpeechModel[] newArray(int size) {
            return new RtcSpeechModel[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one side
     * must be added at the same position on the other. castIp and castPort are not in the parcel,
     * so a rebuilt model keeps their field defaults, and its device map stays null.
     */
    protected RtcSpeechModel(Parcel in) {
        this.setSessionId(in.readString());
        // The call type is not carried in the parcel, so it is set to 7 here, as in the public
        // constructors.
        setCallType(7);
        this.mime = in.readString();
        this.sampleRate = in.readInt();
        this.channelConfig = in.readInt();
        this.channelCount = in.readInt();
        this.bitRate = in.readInt();
        this.isAdts = in.readInt();
        this.audioSource = in.readInt();
        this.audioFormat = in.readInt();
        this.aacProfile = in.readInt();
        this.volume = in.readInt();
        this.broadcastMode = in.readInt();
    }

    /**
     * The field defaults apply here, so bitRate starts at Math.min(49152, 24576) = 24576, with
     * 44100 Hz stereo 16-bit input and AAC-LC.
     */
    public RtcSpeechModel(String sessionId) {
        super(sessionId);
        setCallType(7);
    }

    public RtcSpeechModel(String sessionId, PlayerInfo playerInfo) {
        super(sessionId, playerInfo);
        setCallType(7);
    }

    /**
     * True only when the device id reported by the shared data provider equals the device id
     * stored on this model.
     */
    public boolean isLocalCall() {
        return DataProviderUtil.getInstance().getDataProvider().getDeviceId().equals(getDeviceId());
    }

    public String getCastIp() {
        return castIp;
    }

    public void setCastIp(String castIp) {
        this.castIp = castIp;
    }

    public int getCastPort() {
        return castPort;
    }

    public void setCastPort(int castPort) {
        this.castPort = castPort;
    }

    public String getMime() {
        return mime;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getChannelInConfig() {
        return channelConfig;
    }

    /**
     * Converts the stored input channel mask into the matching output mask for playback. For
     * example, CHANNEL_IN_STEREO becomes CHANNEL_OUT_STEREO.
     */
    public int getChannelOutConfig() {
        int channelConfig;
        if (AudioFormat.CHANNEL_IN_MONO == this.channelConfig) {
            // 单通道播放
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (AudioFormat.CHANNEL_IN_STEREO == this.channelConfig) {
            // 双通道播放
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            // Any mask other than the mono or stereo input masks falls back to mono output.
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getIsAdts() {
        return isAdts;
    }

    public void setIsAdts(int isAdts) {
        this.isAdts = isAdts;
    }

    public int getAacProfile() {
        return aacProfile;
    }

    public void setAacProfile(int aacProfile) {
        this.aacProfile = aacProfile;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBroadcastMode() {
        return broadcastMode;
    }

    public void setBroadcastMode(int broadcastMode) {
        this.broadcastMode = broadcastMode;
    }

    /**
     * Returns the live map, not a copy. It is null until setHashMap() or updateSpeechState creates
     * it.
     */
    public Map<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(Map<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Creates an empty map only when none exists, so an existing map and its entries are kept.
     */
    public void setHashMap() {
        if (null == this.hashMap) {
            this.hashMap = new HashMap<>();
        }
    }

    /**
     * Empties the map but keeps the same map object, and does nothing when the map is null.
     */
    public void clearHashMap() {
        if (hashMap != null) {
            this.hashMap.clear();
        }
    }

    /**
     * Returns true only when the stored state for a device was added or changed, and false for an
     * empty id or state. Example: with map {A=busy}, ("A","BUSY") returns false, ("A","quit")
     * returns true and stores quit, and ("B","call") adds B and returns true.
     */
    public synchronized boolean updateSpeechState(String deviceId, String sessionState) {
        boolean result = false;
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sessionState)) {
            return false;
        }
        boolean contain = false;
        if (hashMap != null) {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
                if (deviceId.equals(entry.getKey())) {
                    contain = true;
                    // Compares without regard to case, so a state that differs only in case is
                    // neither written nor reported as a change.
                    if (!sessionState.equalsIgnoreCase(entry.getValue())) {
                        result = true;
                        hashMap.put(deviceId, sessionState);
                    }
                    // Map keys are unique, so the scan can stop at the first match.
                    break;
                }
            }
        }else{
            // A fresh map has no entries, so contain stays false and the entry is added just
            // below.
            hashMap = new HashMap<>();
        }
        if (!contain) {
            result = true;
            hashMap.put(deviceId, sessionState);
        }

        return result;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The session id goes first because the Parcel constructor reads it first.
        dest.writeString(this.getSessionId());
        dest.writeString(this.mime);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.channelConfig);
        dest.writeInt(this.channelCount);
        dest.writeInt(this.bitRate);
        dest.writeInt(this.isAdts);
        dest.writeInt(this.audioSource);
        dest.writeInt(this.audioFormat);
        dest.writeInt(this.aacProfile);
        dest.writeInt(this.volume);
        dest.writeInt(this.broadcastMode);
    }
}
