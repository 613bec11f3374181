/*
 * Groups the audio settings shared by capture, playback and encoding: 44100 Hz mono 16-bit PCM,
 * recorded from the voice-communication source and played on the voice-call stream in streaming
 * mode, with AAC-LC as the encoder profile. The multicast group and port are mutable statics, not
 * constants.
 */
package cn.renleno.www.player.global.config;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;

public class AudioConfig {
    public final static int sampleRateInHz = 44100;
    public final static int inputChannelConfig = AudioFormat.CHANNEL_IN_MONO;

    public final static int outputChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public final static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public final static int audioSource = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public final static int AAC_PROFILE_LEVEL = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    public static int MULTI_BROADCAST_PORT = 6167;
    public static String MULTI_BROADCAST_IP = "239.9.9.9";

    /**
     * Rewrites the shared static field, so every later read of MULTI_BROADCAST_PORT anywhere in
     * the process sees the new port.
     */
    public static void setBroadcastPort(int port) {
        MULTI_BROADCAST_PORT = port;
    }

    public final static int streamType = AudioManager.STREAM_VOICE_CALL;
    public final static int trackMode = AudioTrack.MODE_STREAM;
}
