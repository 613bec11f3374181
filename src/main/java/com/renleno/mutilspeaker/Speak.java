/*
 * Picks the speaking implementation from a BroadcastArgument and forwards every control call to
 * it, while encoded frames go out through the given SpeakSend. SPEAK_RECORD builds a SpeakRecord
 * over the microphone; every other mode builds a SpeakAudio over the argument. destroy shuts down
 * the ISpeak before it closes the sender that the ISpeak writes into.
 */
package com.renleno.mutilspeaker;

import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;

import com.renleno.mutilspeaker.bean.BroadcastArgument;
import com.renleno.mutilspeaker.coder.ISpeak;
import com.renleno.mutilspeaker.coder.SpeakAudio;
import com.renleno.mutilspeaker.coder.SpeakRecord;
import com.renleno.mutilspeaker.stream.SpeakSend;

/**
 * The speaking side of a broadcast. SPEAK_RECORD sends the microphone; SPEAK_AUDIO and SPEAK_TEXT
 * send the argument's audio files (a text broadcast has already been turned into a file).
 */
public class Speak {
    private final ISpeak speak;
    private final SpeakSend speakSend;

    private Speak(Buider buider) {
        speakSend = buider.speakSend;
        // Without an argument, a default BroadcastArgument decides the mode.
        BroadcastArgument argument = buider.broadcastArgument != null ? buider.broadcastArgument : new BroadcastArgument();
        if (argument.getBroadcastMode() == BroadcastMode.SPEAK_RECORD) {
            speak = new SpeakRecord(buider.rtcSpeechModel, speakSend);
        } else {
            speak = new SpeakAudio(buider.rtcSpeechModel, argument, speakSend);
        }
    }

    public void start() {
        speak.start();
    }

    public void toggle() {
        speak.toggle();
    }

    public void stop() {
        speak.stop();
    }

    public void setLocalPlay(boolean localPlay) {
        speak.setLocalPlay(localPlay);
    }

    public int getTotalDuration() {
        return speak.getTotalDuration();
    }

    public boolean isPause() {
        return speak.isPause();
    }

    /**
     * The speaker goes first so it stops producing frames before the sender closes; close drops
     * any frames still queued.
     */
    public void destroy() {
        speak.destroy();
        speakSend.close();
    }

    public static class Buider {
        private RtcSpeechModel rtcSpeechModel;
        private SpeakSend speakSend;
        private BroadcastArgument broadcastArgument;

        public Buider setRtcSpeechModel(RtcSpeechModel rtcSpeechModel) {
            this.rtcSpeechModel = rtcSpeechModel;
            return this;
        }

        /**
         * Must be set, because destroy calls close on it without a null check.
         */
        public Buider setPushMode(SpeakSend speakSend) {
            this.speakSend = speakSend;
            return this;
        }

        public Buider setBroadcastArgument(BroadcastArgument broadcastArgument) {
            this.broadcastArgument = broadcastArgument;
            return this;
        }

        public Speak build() {
            return new Speak(this);
        }
    }
}
