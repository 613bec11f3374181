/*
 * Plays a list of video or stream URLs one at a time in a full-size VLC-backed view, showing each
 * item for its own duration. play() and the completion and error callbacks post message 0 to the
 * handler, which calls playOne() on the handler's thread. playOne() starts the item at index and
 * schedules a daemon TimerTask that advances index and posts again. pause() and stop() clear
 * handlerEnabled so messages already queued are dropped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.VLCVideoView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;

public class VLCStreamVideo extends BaseElementView implements
		VLCVideoView.OnCompletionListener, VLCVideoView.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	VLCVideoView videoView;
	State state = State.NONE;
	String currentUrl;

	public VLCStreamVideo(Context context) {
		super(context);
		videoView = new VLCVideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(videoView, lparams);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	/**
	 * Daemon timer that holds the advance task; pause, stop and onError cancel it and set it to
	 * null, so playOne builds a new one.
	 */
	private Timer timer;
	/**
	 * True while an advance task is scheduled, so repeated playOne calls do not queue a second
	 * task.
	 */
	private boolean isHasTimeTask = false;
	/**
	 * Position in the item list; playOne wraps it by the list size, e.g. index 5 with 3 items
	 * plays item 2.
	 */
	int index;

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		if (state != State.PLAYING) {
			handlerEnabled = true;
			timer = new Timer(true);
			isHasTimeTask = false;
			// state becomes PLAYING right after this post, so when the handler runs after play()
			// returns it calls playOne, restarting the item at the kept index.
			handler.sendEmptyMessage(0);
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		handlerEnabled = false;
		videoView.pause();

		if (timer != null) {
			timer.cancel();
			isHasTimeTask = false;
			timer = null;
		}

		state = State.PAUSED;
	}

	@Override
	public void stop() {
		handlerEnabled = false;
		this.setVisibility(View.GONE);
		videoView.stopPlayback();

		if (timer != null) {
			timer.cancel();
			isHasTimeTask = false;
			timer = null;
		}

		index = 0;
		state = State.STOPED;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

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

		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void doDraw(Canvas canvas) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(currentUrl);

			// The position is in milliseconds and the retriever takes microseconds, so 2500 ms
			// becomes 2500000; CLOSEST_SYNC picks the nearest key frame.
			Bitmap bmp = retriever.getFrameAtTime(
					videoView.getCurrentPosition() * 1000L,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

			ViewGroup.LayoutParams params = this.getLayoutParams();
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0]
					+ params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	private void playOne() {
		List<ItemData> items = element.getElementData().getItems();
		// An absent or empty list reports completion at once with the empty flag true.
		if (items == null || items.size() == 0) {
			element.onComplete(element.getElementData().get("id"), true);
			return;
		}

		index = index % items.size();
		ItemData item = items.get(index);

		setCusPlayStatus(items, item.get("id"));

		String src = item.get("url");

		if (src != null) {
			src = src.trim();
		}

		// The previous item is stopped before the new URI is set; a null url leaves the view
		// stopped.
		videoView.stopPlayback();
		currentUrl = src;
		if (src != null) {
			videoView.setVideoURI(Uri.parse(src));
			videoView.start();
		}

		setVolume(item);

		String len = item.get("len");
		// Duration defaults to 5 s; "len" is decimal seconds, so "2.5" gives 2500 ms, and a parse
		// failure keeps 5000.
		int length = 5 * 1000;
		if (len != null && !TextUtils.isEmpty(len)) {
			try {
				length = (int) (Double.parseDouble(len) * 1000);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

		if (state == State.PLAYING) {
			super.sendLog("streamvideo", this.element.getElementData()
					.get("id"), src, length);
		}

		if (timer == null) {
			timer = new Timer(true);
		}

		if (timer != null && !isHasTimeTask) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (element != null) {
						// Reaching the last item reports completion, but the cycle goes on and
						// playOne wraps index back to 0.
						if (index >= element.getElementData().getItems().size() - 1) {
							element.onComplete(element.getElementData().get(
									"id"), element.getElementData()
									.getItems().isEmpty());
						}

						// With one item no message is posted and isHasTimeTask stays true, so that
						// item keeps playing with no further task.
						if (element.getElementData().getItems().size() == 1)
							return;

						index++;
						isHasTimeTask = false;
						// The task runs on the timer thread; posting to the handler moves playOne
						// onto the handler's thread.
						handler.sendEmptyMessage(0);
					}
				}

			}, length);
			isHasTimeTask = true;
		}
	}

	boolean handlerEnabled = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!handlerEnabled)
				return;
			if (msg.what == 0) {
				// A message seen while PAUSED only sets state back to PLAYING and starts no item.
				if (state == State.PAUSED) {
					state = State.PLAYING;
				} else {
					playOne();
				}
			}
		}
	};

	@Override
	public void onCompletion(LibVLC mp) {
		if (index >= element.getElementData().getItems().size() - 1) {
			element.onComplete(
					element.getElementData().get("id"),
					element.getElementData().getItems().isEmpty());
		}
		// index is not advanced here, so playOne restarts the item at the current index, and no
		// new task is scheduled while one is pending.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onError(LibVLC mp) {
		// Dropping the pending task lets playOne give the next item a fresh full duration.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			isHasTimeTask = false;
		}
		index++;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	private void setVolume(ItemData item) {
		if (videoView != null) {
			String volume = item.get("volume");
			if (volume != null && !TextUtils.isEmpty(volume)) {
				try {
					float vol = Float.parseFloat(volume);
					// Volume is a percentage clamped to 0..100 and scaled to 0..1, so "150" gives
					// 1.0 and "40" gives 0.4; a missing or unparsable value leaves the volume
					// unchanged.
					if (vol > 100) {
						vol = 100;
					}
					if (vol < 0) {
						vol = 0;
					}
					vol /= 100;
					videoView.setVolume(vol, vol);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}

			}
		}
	}
}
