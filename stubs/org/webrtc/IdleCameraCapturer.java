// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

/** A camera capturer of this engine: it starts and stops but delivers no frames. */
class IdleCameraCapturer implements CameraVideoCapturer {

    private boolean frontFacing;

    IdleCameraCapturer(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        frontFacing = !frontFacing;
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(frontFacing);
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }
}
