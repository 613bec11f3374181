/*
 * Provides the StreamVideoView operations by delegating each call to a VLCVideoView that fills the
 * whole view. Completion and error events from libVLC are passed on to the IVideoViewListener
 * given to the constructor. Most calls do nothing while the inner view is null, and
 * getCurrentPosition and getDuration then return 0.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import cn.renleno.www.player.global.PlayerLogWriter;

import org.videolan.libvlc.LibVLC;

public class VLCStreamVideo extends StreamVideoView implements VLCVideoView.OnCompletionListener,
		VLCVideoView.OnErrorListener {
	VLCVideoView videoView;
	StreamVideoView.IVideoViewListener listener;
	public VLCStreamVideo(Context context,final StreamVideoView.IVideoViewListener listener) {
		super(context);
		videoView = new VLCVideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		this.listener = listener;
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView, lparams);
	}

	@Override
	public void setVolume(float vol, float volume) {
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

	/**
	 * The position is narrowed to int for the inner view.
	 */
	@Override
	public void seekTo(long position) {
		if (videoView != null) {
			videoView.seekTo((int)position);
		}
	}
	@Override
	public long getCurrentPosition(){
		if (videoView != null) {
			return videoView.getCurrentPosition();
		}
		return 0;
	}

	public long getDuration(){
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

	/**
	 * Stops playback and frees the surface, with any failure logged, then removes the inner view.
	 * Unlike the other methods, it has no null check.
	 */
	@Override
	public void release() {
		try {
			videoView.stopPlayback();
			videoView.getHolder().getSurface().release();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		
		}

		try {
			removeAllViews();
		} catch (Exception e) {

		}
	}

	

	/**
	 * Forwards the event without the LibVLC instance, and only when a listener was given.
	 */
	@Override
	public void onCompletion(LibVLC mp) {
		if(listener!=null){
			listener.onCompletion();
		}
	}

	

	@Override
	public void onError(LibVLC mp) {
		if(listener!=null){
			listener.onError();
		}
	}
	
}
