/*
 * Drives AudioManager for a call in three steps: start saves the current mode, speakerphone and
 * microphone state, takes transient voice-call focus and listens for headset plugs;
 * updateAudioDeviceState picks the output on each plug event; stop restores the saved state and
 * gives up focus. Only SPEAKER_PHONE and WIRED_HEADSET are ever selected, and the listener hears
 * of a device only when it differs from the last one.
 */
package org.bradarex.apprtc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing for a call: while started the device is in communication mode with audio focus,
 * and sound goes to a plugged-in wired headset, otherwise to the speakerphone. stop() puts back
 * the mode, speakerphone and microphone state found at start().
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;

    /**
     * ACTION_HEADSET_PLUG carries "state" 1 when plugged and 0 when removed; the broadcast is
     * sticky, so it may also arrive right after registration with the current state.
     */
    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAudioDeviceState(intent.getIntExtra("state", 0) == 1);
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /**
     * Whether the speaker is to be switched on for the requested state on this terminal. No
     * terminal here has its speaker wired the other way round, so the requested state is kept.
     */
    public static boolean isPartTerminalSpeakerphoneRevert(Activity activity, boolean on) {
        return on;
    }

    @SuppressWarnings("deprecation")
    public void start(AudioManagerEvents audioManagerEvents) {
        // Calls while running are ignored, so the state saved by the first start is not
        // overwritten with the call's own settings.
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        // Read before any change below, since stop puts these exact values back.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDeviceState(audioManager.isWiredHeadsetOn());
    }

    /**
     * Call connected: the device goes to in-call mode.
     */
    public void setModeInCall() {
        // Not tied to running; stop still restores the mode saved at start.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is logged and restoring continues.
        try {
            context.unregisterReceiver(wiredHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver was not registered");
        }
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(null);
        events = null;
    }

    /**
     * Sets the speakerphone on every call but notifies only on a change; selectedAudioDevice
     * starts as NONE, so the first call from start always notifies. Example: a plugged headset
     * gives WIRED_HEADSET with {SPEAKER_PHONE, WIRED_HEADSET} and the speaker off. stop does not
     * reset selectedAudioDevice, so a restart on the same device sends no notification.
     */
    private void updateAudioDeviceState(boolean hasWiredHeadset) {
        AudioDevice device = hasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        Set<AudioDevice> available = new HashSet<>();
        available.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selectedAudioDevice) {
            selectedAudioDevice = device;
            Log.d(TAG, "audio device: " + device + " of " + available);
            if (events != null) {
                events.onAudioDeviceChanged(device, Collections.unmodifiableSet(available));
            }
        }
    }
}
