// Replaces org.videolan.libvlc.LibVLC of the old libVLC Android API (not served; the served
// libVLC 3 has another API). playMRL plays the stream with the framework's
// android.media.MediaPlayer on the attached surface; the video size goes to the IVideoPlayer, the
// end and errors to EventHandler.
package org.videolan.libvlc;

import android.media.MediaPlayer;
import android.view.Surface;

public class LibVLC {

    private MediaPlayer player;
    private Surface surface;
    private IVideoPlayer videoPlayer;
    private boolean prepared;
    private float volume = 1f;

    public void attachSurface(Surface surface, IVideoPlayer videoPlayer) {
        this.surface = surface;
        this.videoPlayer = videoPlayer;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void detachSurface() {
        surface = null;
        if (player != null) {
            player.setSurface(null);
        }
    }

    /** Subtitles are not drawn on a surface of their own here. */
    public void detachSubtitlesSurface() {
    }

    /** The old API's notice that the player screen opened or closed; nothing depends on it here. */
    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    /** Starts playing the media at mrl (a URL or path). */
    public void playMRL(String mrl) {
        release();
        prepared = false;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                p.setVolume(volume, volume);
                p.start();
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (videoPlayer != null && width > 0 && height > 0) {
                    videoPlayer.setSurfaceSize(width, height, width, height, 1, 1);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
                return true;
            }
        });
        try {
            mp.setDataSource(mrl);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
        }
    }

    public void play() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null && prepared) {
            player.stop();
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Length in ms; 0 when unknown. */
    public long getLength() {
        return player != null && prepared ? Math.max(0, player.getDuration()) : 0;
    }

    /** Position as a fraction of the length. */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? player.getCurrentPosition() / (float) length : 0f;
    }

    public void setPosition(float position) {
        long length = getLength();
        if (length > 0) {
            player.seekTo((int) (position * length));
        }
    }

    /** Volume 0..100. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume)) / 100f;
        if (player != null) {
            player.setVolume(this.volume, this.volume);
        }
    }

    public void destroy() {
        release();
        VLCInstanceHolder.clear(this);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
