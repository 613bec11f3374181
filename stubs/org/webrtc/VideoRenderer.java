// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

/** Connects a VideoTrack to a renderer. */
public class VideoRenderer {

    /** A video frame. */
    public static class I420Frame {
        public int rotationDegree;
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    private final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Hands a frame's buffer back once it has been drawn. */
    public static void renderFrameDone(I420Frame frame) {
    }

    public void dispose() {
    }
}
