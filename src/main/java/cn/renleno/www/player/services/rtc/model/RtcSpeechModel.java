/*
 * Holds the settings for a speech broadcast audio session. These are the multicast address and
 * port, the capture and encoder parameters, the volume and the broadcast mode, plus a transient
 * key/value map of per-key speech state. Every constructor sets call type 7. The model crosses
 * component boundaries as a Parcelable, so writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. castIp and castPort are not parcelled, so a rebuilt model
 * holds the AudioConfig defaults for them. Only updateSpeechState is synchronized among the map
 * accessors.
 */
package cn.renleno.www.player.services.rtc.model;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.config.AudioConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RtcSpeechModel extends RtcBaseModel implements Serializable, Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, which restores only the fields
     * that writeToParcel wrote.
     */
    public static final Creator<RtcSpeechModel> CREATOR = new Creator<RtcSpeechModel>() {
        @Override
        public RtcSpeechModel createFromParcel(Parcel in) {
            return new RtcSpeechModel(in);
        }

        @Override
        public RtcSpeechModel[] newArray(int size) {
            return new RtcSpeechModel[size];
        }
    };

    private String castIp = AudioConfig.MULTI_BROADCAST_IP, mime = "audio/mp4a-latm";
    /**
     * These defaults describe stereo 16-bit capture at 44100 Hz. Math.min(49152, 24576) evaluates
     * to 24576. channelCount and channelConfig are set separately, so changing one does not update
     * the other.
     */
    private int castPort = AudioConfig.MULTI_BROADCAST_PORT, sampleRate = 44100, channelConfig = AudioFormat.CHANNEL_IN_STEREO,
            channelCount = 2, bitRate = Math.min(49152, 24576), isAdts = 1,
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION, audioFormat = AudioFormat.ENCODING_PCM_16BIT,
            aacProfile = 2, volume = 100, broadcastMode = 1;

    /**
     * Skipped by Java serialization and never parcelled. It stays null until setHashMap() or the
     * first successful updateSpeechState creates it.
     */
    private transient Map<String, String> hashMap;

    /**
     * Reads values in exactly the order writeToParcel writes them, session id first. A mismatch
     * would shift every later int into the wrong field.
     */
    protected RtcSpeechModel(Parcel in) {
        setSessionId(in.readString());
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

    public RtcSpeechModel(String sessionId) {
        super(sessionId);
        setCallType(7);
    }

    public RtcSpeechModel(String sessionId, PlayerInfo playerInfo) {
        super(sessionId, playerInfo);
        setCallType(7);
    }

    /**
     * True when the device id held by this model equals this device's own id from DataProvider.
     */
    public boolean isLocalCall() {
        return DataProvider.getInstance().getDeviceId().equals(getDeviceId());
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
     * Maps the capture channel mask to the matching playback mask. CHANNEL_IN_MONO gives
     * CHANNEL_OUT_MONO and CHANNEL_IN_STEREO gives CHANNEL_OUT_STEREO. Any other value falls back
     * to mono.
     */
    public int getChannelOutConfig() {
        if (AudioFormat.CHANNEL_IN_MONO == channelConfig) {
            return AudioFormat.CHANNEL_OUT_MONO;
        } else if (AudioFormat.CHANNEL_IN_STEREO == channelConfig) {
            return AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            return AudioFormat.CHANNEL_OUT_MONO;
        }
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

    public Map<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(Map<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Creates an empty map only when none exists, so existing entries are kept.
     */
    public void setHashMap() {
        if (null == this.hashMap) {
            this.hashMap = new HashMap<>();
        }
    }

    /**
     * Empties the map but keeps the instance. Does nothing while the map is null.
     */
    public void clearHashMap() {
        if (null != this.hashMap) {
            this.hashMap.clear();
        }
    }

    // Add or update speech state; returns true if the map changed/发言模型中添加或更新元素
    public synchronized boolean updateSpeechState(String key, String value) {
        // speechElementState ends true only when the key already exists with an equal value,
        // compared ignoring case. hashMapState marks that the map must be created first.
        boolean speechElementState = false;
        boolean hashMapState = false;

        // A null or empty key or value returns false and leaves the map untouched.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (null != hashMap) {
                // Scans the entries one by one, printing each to stdout, and stops at the first
                // matching key.
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
                    if (key.equals(entry.getKey())) {
                        speechElementState = true;
                        if (!value.equalsIgnoreCase(entry.getValue())) {
                            speechElementState = false;
                            hashMap.put(key, value);
                        }
                        break;
                    }
                }
            } else {
                hashMapState = true;
            }

            if (hashMapState) {
                hashMap = new HashMap<>();
            }

            // Covers both an absent key and a changed value. For a changed value, this repeats the
            // put already done in the loop.
            if (!speechElementState) {
                hashMap.put(key, value);
            }

            // With {"a":"on"}, update("a","ON") returns false and changes nothing.
            // update("a","off") replaces the value and returns true. update("b","on") adds a new
            // entry and returns true.
            return !speechElementState;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on.
        dest.writeString(getSessionId());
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
