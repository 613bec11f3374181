/*
 * Hosts a VideoView that fills this frame and forwards the StreamVideoView playback calls to it.
 * It relays the media player's completion, error and prepared events to the IVideoViewListener
 * given at construction.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.player.components.component.base.util.StreamVideoView.IVideoViewListener;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;


public class OriginStreamVideo extends StreamVideoView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    VideoView videoView;
    IVideoViewListener listener;

    /**
     * The child's listeners point at this object before it is added, so its events pass through
     * the callbacks below to the outer listener.
     */
    public OriginStreamVideo(Context context, IVideoViewListener listener) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        this.listener = listener;
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(videoView, lparams);
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void setVolume(float vol, float rightVol) {
        if (videoView != null) {
            // Only the left volume is used, for both channels; rightVol is ignored.
            videoView.setVolume(vol, vol);
        }
    }

    @Override
    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (videoView != null) {
            videoView.setVideoURI(uri);
        }
    }

    @Override
    public void start() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void seekTo(long time) {
    }

    @Override
    public long getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Stopping and releasing the surface share one try, so a failure in stopPlayback skips the
     * surface release. Removing the child runs either way. videoView stays assigned, so later
     * calls still reach it.
     */
    @Override
    public void release() {
        try {
            videoView.stopPlayback();
            videoView.getHolder().getSurface().release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            this.removeAllViews();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Each event is dropped when no listener was given.
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

}
