// Replaces org.videolan.libvlc.IVideoPlayer (old libVLC Android API, not served): told the video
// size once it is known.
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
