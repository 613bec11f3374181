// Stand-in for org.webrtc.voiceengine of the WebRTC 1.0 Android API (not served): the audio
// settings of the native engine; this plain engine (see org.webrtc.PeerConnectionFactory) records
// and plays nothing, so they are only kept.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public interface WebRtcAudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    private static WebRtcAudioTrackErrorCallback errorCallback;

    public static void setErrorCallback(WebRtcAudioTrackErrorCallback callback) {
        errorCallback = callback;
    }
}
