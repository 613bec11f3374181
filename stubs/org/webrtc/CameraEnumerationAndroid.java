// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

public class CameraEnumerationAndroid {

    /** A capture size and frame rate range (fps x 1000) a camera offers. */
    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int minFramerate;
        public final int maxFramerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.minFramerate = minFramerate;
            this.maxFramerate = maxFramerate;
        }
    }
}
