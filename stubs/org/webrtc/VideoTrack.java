// Stand-in for the WebRTC 1.0 Android API (org.webrtc:google-webrtc, not served; the served
// webrtc-sdk 125 has another API). A plain media engine that lets the intercom code run: see
// PeerConnectionFactory for what it does.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A video track; its renderers get no frames, since this engine captures and receives none. */
public class VideoTrack extends MediaStreamTrack {

    private final List<VideoRenderer> renderers = new ArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    public void dispose() {
        for (VideoRenderer renderer : renderers) {
            renderer.dispose();
        }
        renderers.clear();
    }
}
