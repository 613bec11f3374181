// Stand-in for org.webrtc.voiceengine of the WebRTC 1.0 Android API (not served): the audio
// settings of the native engine; this plain engine (see org.webrtc.PeerConnectionFactory) records
// and plays nothing, so they are only kept.
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH
    }

    public interface WebRtcAudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    private static WebRtcAudioRecordErrorCallback errorCallback;

    public static void setErrorCallback(WebRtcAudioRecordErrorCallback callback) {
        errorCallback = callback;
    }
}
