// Stand-in for org.webrtc.voiceengine of the WebRTC 1.0 Android API (not served): the audio
// settings of the native engine; this plain engine (see org.webrtc.PeerConnectionFactory) records
// and plays nothing, so they are only kept.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    private static boolean useWebRtcBasedAcousticEchoCanceler;
    private static boolean useWebRtcBasedAutomaticGainControl;
    private static boolean useWebRtcBasedNoiseSuppressor;

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        useWebRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedAutomaticGainControl(boolean enable) {
        useWebRtcBasedAutomaticGainControl = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        useWebRtcBasedNoiseSuppressor = enable;
    }
}
