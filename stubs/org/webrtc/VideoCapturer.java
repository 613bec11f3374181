// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
