// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the objects of a call. This engine has no codecs, no network transport and no camera or
 * microphone access: tracks and peer connections exist and signalling (offer, answer, descriptions)
 * completes, but no media is captured, sent or received and no frames reach the renderers.
 */
public class PeerConnectionFactory {

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    public PeerConnectionFactory(Options options) {
    }

    public static void initializeAndroidGlobals(Context context, boolean videoHwAcceleration) {
        ContextUtils.initialize(context);
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
    }

    public static void initializeInternalTracer() {
    }

    public static boolean startInternalTracingCapture(String tracingFilename) {
        return false;
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    /** An AEC dump needs the native audio engine; none is written. */
    public boolean startAecDump(int fileDescriptor, int fileSizeLimitBytes) {
        return false;
    }

    public void stopAecDump() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer, signalingThread);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public synchronized AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public synchronized VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
