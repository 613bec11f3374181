/*
 * Plays one video through a MediaPlayer drawn onto a TextureView. The player is built only once
 * both a uri and a drawing surface exist, whichever arrives last. Requests made before preparation
 * ends are held in fields (targetPlaying, seekWhenPrepared, the two volumes) and applied in the
 * prepared callback. The surface-destroyed callback and stopPlayback both tear the player down
 * through releasePlayer, which also clears prepared. The outer listeners see completion and errors
 * only after the view has cleared targetPlaying.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在 TextureView 上播放视频的播放器（MediaPlayer），用法同系统 VideoView：
 * setVideoURI 后在画面可用时打开，start/seekTo 在准备好之前调用的，准备好后生效；
 * stopPlayback 释放播放器，需重新 setVideoURI 才能再播。
 */
public class VideoView2 extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = VideoView2.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri uri;
    /**
     * True only between the prepared callback and the next releasePlayer; every call that needs a
     * prepared player checks it first.
     */
    private boolean prepared = false;
    /**
     * The caller's last wish. start sets it; pause, completion, error and stopPlayback clear it.
     * The prepared callback starts playback only when it is set.
     */
    private boolean targetPlaying = false;
    /**
     * Position in ms held until preparation; 0 means no seek is pending.
     */
    private int seekWhenPrepared = 0;
    /**
     * Kept so that a player built later still gets the last volume set; 1.0 is full volume.
     */
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;

    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView2(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new source drops any seek held for the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Either the uri or the surface may come second; whichever arrives last calls this again
        // and opens the player.
        if (uri == null || surface == null) {
            return;
        }
        // Drops any earlier player, so each view has at most one MediaPlayer.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.setVolume(leftVolume, rightVolume);
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                    // Runs after the outer prepared listener, so that listener sees the unsought
                    // position. For example, seekTo(5000) called early is applied here as 5000.
                    if (seekWhenPrepared != 0) {
                        mp.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    if (targetPlaying) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    targetPlaying = false;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    targetPlaying = false;
                    if (onErrorListener != null) {
                        return onErrorListener.onError(mp, what, extra);
                    }
                    // Returning true tells MediaPlayer the error was handled, so no completion
                    // callback follows it.
                    return true;
                }
            });
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            // Preparation runs in the background; the prepared callback above applies the pending
            // start and seek.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "openVideo: " + uri, e);
            // The player passed here is null if the MediaPlayer constructor itself threw.
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        // Set even when the player is not yet prepared, so playback begins as soon as preparation
        // ends.
        targetPlaying = true;
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        targetPlaying = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Before preparation, only the last requested position is kept.
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 matches what MediaPlayer reports for an unknown length.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states such as preparing; the exception
                // is logged and the player is still released.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stopPlayback", e);
            }
        }
        releasePlayer();
        targetPlaying = false;
    }

    public void stop() {
        stopPlayback();
    }

    public void release() {
        // Unlike stopPlayback, this also drops the listeners, which must be set again before the
        // view is reused.
        stopPlayback();
        onCompletionListener = null;
        onErrorListener = null;
        onPreparedListener = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A uri set earlier can start loading now that a surface exists.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released first because it draws into this surface. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
