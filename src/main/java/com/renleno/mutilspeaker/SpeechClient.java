/*
 * Wraps one voice session around an RtcSpeechModel. Depending on the work mode it builds either a
 * Speak with a SpeakSend push mode or a Listen with a ListenRecive pull mode, both bound to the
 * model's session id, cast IP and cast port. It then forwards calls to whichever of the two
 * exists. A listener starts as soon as it is built, while a speaker waits for start(). free()
 * stops and destroys the handler when the client is done.
 */
package com.renleno.mutilspeaker;

import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.bean.BroadcastArgument;
import com.renleno.mutilspeaker.stream.ListenRecive;
import com.renleno.mutilspeaker.stream.SpeakSend;

public class SpeechClient {

    private Speak speak;
    private Listen listen;
    private RtcSpeechModel rtcSpeechModel;
    private WorkMode mode;


    public WorkMode getMode() {
        return mode;
    }

    /**
     * Each speaker control is a no-op in LISTEN mode, where only listen is built.
     */
    public void start() {
        if (speak != null) {
            speak.start();
        }
    }

    public void toggle() {
        if (speak != null) {
            speak.toggle();
        }
    }

    public void stop() {
        if (speak != null) {
            speak.stop();
        }
    }

    public void setLocalPlay(boolean isLocalPlay) {
        if (speak != null) {
            speak.setLocalPlay(isLocalPlay);
        }
    }

    /**
     * 音量微调
     **/
    public void setVolume(int volume) {
        // Volume reaches only the listener, so in SPEAK mode this call does nothing.
        if (listen != null) {
            listen.setVolume(volume);
        }
    }

    /**
     * 获取总时长
     **/
    public int getTotalDuration() {
        if (speak != null) {
            return speak.getTotalDuration();
        }
        // -1 signals that no speaker exists, as in LISTEN mode.
        return -1;
    }

    public boolean isPause() {
        if (speak != null) {
            return speak.isPause();
        }
        return false;
    }

    public SpeechClient(RtcSpeechModel rtcSpeechModel, WorkMode mode) {
        this.rtcSpeechModel = rtcSpeechModel;
        this.mode = mode;
        // Without an explicit argument the speaker gets a default BroadcastArgument, which selects
        // SPEAK_RECORD.
        initJobHandler(new BroadcastArgument());
    }

    public SpeechClient(RtcSpeechModel rtcSpeechModel, WorkMode mode, BroadcastArgument broadcastArgument) {
        this.rtcSpeechModel = rtcSpeechModel;
        this.mode = mode;
        initJobHandler(broadcastArgument);
    }

    private void initJobHandler(BroadcastArgument broadcastArgument) {
        // A null mode matches neither branch, so both handlers stay null and every forwarding call
        // does nothing.
        if (WorkMode.SPEAK.equals(mode)) {
            speak = new Speak.Buider()
                    .setRtcSpeechModel(rtcSpeechModel)
                    .setPushMode(new SpeakSend(rtcSpeechModel.getSessionId(), rtcSpeechModel.getCastIp(),
                            rtcSpeechModel.getCastPort()))
                    .setBroadcastArgument(broadcastArgument)
                    .build();
        } else if (WorkMode.LISTEN.equals(mode)) {
            listen = new Listen.Buider()
                    .setRtcSpeechModel(rtcSpeechModel)
                    .setPullMode(new ListenRecive(rtcSpeechModel.getSessionId(), rtcSpeechModel.getCastIp(),
                            rtcSpeechModel.getCastPort()))
                    .setUdpPacketCacheMin(2)
                    .setVoiceFrameCacheMin(5)
                    .setMultiple(1)
                    .build();
            // Listening begins here inside the constructor; speaking waits for an explicit
            // start().
            listen.start();
        }
    }

    public RtcSpeechModel getRtcSpeechModel() {
        return rtcSpeechModel;
    }

    public void free() {
        try {
            if (speak != null) {
                // stop comes before destroy for each handler; any exception from either is printed
                // and not propagated to the caller.
                speak.stop();
                speak.destroy();
            }
            if (listen != null) {
                listen.stop();
                listen.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum WorkMode {
        /**
         * 说话
         **/
        SPEAK,

        /**
         * 监听
         **/
        LISTEN,
    }

}
