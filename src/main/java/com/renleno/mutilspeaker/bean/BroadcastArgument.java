/*
 * Holds the settings for one broadcast: which BroadcastMode constant applies, the list of audio
 * items to play, how many times to play them and the callback to notify. SpeechClient hands it to
 * the speaker builder.
 */
package com.renleno.mutilspeaker.bean;

import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.util.fragment.OnAudioBroadcastCallback;

import com.renleno.mutilspeaker.BroadcastMode;

import java.util.List;

public class BroadcastArgument {
    private List<BroadcastAudio.AudioBean> audioBeans;//多媒体路径
    private int playCount;
    /**
     * Expected to hold one of the BroadcastMode constants; the value is not checked against them
     * here.
     */
    private int broadcastMode;//广播模式
    private OnAudioBroadcastCallback onAudioBroadcastCallback;

    public BroadcastArgument() {
        // The no-argument form defaults to SPEAK_RECORD, leaving the audio list and callback null
        // and playCount at 0.
        this.broadcastMode = BroadcastMode.SPEAK_RECORD;
    }

    public BroadcastArgument(int broadcastMode, List<BroadcastAudio.AudioBean> audioBeans, int playCount, OnAudioBroadcastCallback onAudioBroadcastCallback) {
        this.broadcastMode = broadcastMode;
        this.audioBeans = audioBeans;
        this.playCount = playCount;
        this.onAudioBroadcastCallback = onAudioBroadcastCallback;
    }

    public int getBroadcastMode() {
        return broadcastMode;
    }

    public void setBroadcastMode(int broadcastMode) {
        this.broadcastMode = broadcastMode;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public List<BroadcastAudio.AudioBean> getAudioBeans() {
        return audioBeans;
    }

    public void setAudioBeans(List<BroadcastAudio.AudioBean> audioBeans) {
        this.audioBeans = audioBeans;
    }

    public OnAudioBroadcastCallback getOnAudioBroadcastCallback() {
        return onAudioBroadcastCallback;
    }

    public void setOnAudioBroadcastCallback(OnAudioBroadcastCallback onAudioBroadcastCallback) {
        this.onAudioBroadcastCallback = onAudioBroadcastCallback;
    }
}
