// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

import java.util.List;

public interface CameraEnumerator {

    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
