// Stand-in for org.webrtc.voiceengine of the WebRTC 1.0 Android API (not served): the audio
// settings of the native engine; this plain engine (see org.webrtc.PeerConnectionFactory) records
// and plays nothing, so they are only kept.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static boolean blacklistDeviceForOpenSLESUsage;

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
