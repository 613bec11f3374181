/*
 * Wraps a VLCVideoView behind the StreamVideoView API, so callers can drive VLC playback like the
 * other stream views. The constructor adds it to fill the view and registers for completion and
 * error. Those events are forwarded to the IVideoViewListener given at construction, and the
 * playback methods forward to videoView with a null check.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.player.components.component.base.util.StreamVideoView.IVideoViewListener;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import org.videolan.libvlc.LibVLC;

/**
 * VLC多媒体控件
 */

public class VLCStreamVideo extends StreamVideoView implements
        VLCVideoView.OnCompletionListener,
        VLCVideoView.OnErrorListener {

    VLCVideoView videoView;
    IVideoViewListener listener;

    public VLCStreamVideo(Context context, IVideoViewListener listener) {
        super(context);
        videoView = new VLCVideoView(context);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        this.listener = listener;
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(videoView, lparams);
    }

    @Override
    public void setVolume(float vol, float rightVol) {
        if (videoView != null) {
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
    public void seekTo(long position) {
        if (videoView != null) {
            // The position is narrowed to int, so values above Integer.MAX_VALUE milliseconds
            // wrap.
            videoView.seekTo((int) position);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (videoView != null) {
            return videoView.getDuration();
        }
        return 0;
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void release() {
        // Playback is stopped before the surface is released, and the view is then detached from
        // this layout.
        try {
            videoView.stopPlayback();
            videoView.getHolder().getSurface().release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e1) {
        }
    }

    @Override
    public void onCompletion(LibVLC mp) {
        if (listener != null) {
            listener.onCompletion();
        }

    }

    @Override
    public void onError(LibVLC mp) {
        if (listener != null) {
            listener.onError();
        }
    }
}
