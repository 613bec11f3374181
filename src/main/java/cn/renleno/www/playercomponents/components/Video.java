/*
 * Plays an element's list of video items in a full-size child view and steps through them on
 * completion, error or user actions. setElement drops items whose file is missing and marks
 * priority-1 elements as inserts that stop after the last item instead of looping. play either
 * resumes a paused view or calls playOne, which picks the item (advancing, or restoring index and
 * position saved in VideoLog) and starts it. While playing, a shared Timer saves the position
 * every 5 s and nudges playback forward when the position stops moving. Every path that changes
 * items cancels that Timer first.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.MediaController;
import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.VideoLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Video extends BaseElementView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	VideoView videoView;
	MediaController mediacontroller;
	Context mContext;
	/**
	 * Position in the element's item list; it may go past either end briefly and is wrapped by
	 * playOne or onPrepared.
	 */
	int index = 0;
	int second = 0;
	/**
	 * Volume on a 0–100 scale; it is divided by 100 before each setVolume call on the view.
	 */
	Float volume = 0f;
	State state = State.NONE;
	/**
	 * Period in milliseconds, and initial delay, of the task that saves the playback position.
	 */
	private final int timeout = 5000;
	/**
	 * Period in milliseconds of the stall check in monitorPlay.
	 */
	private final int monitortime = 2000;
	Timer timer;
	boolean isUpdate = false;
	boolean resumeAble = false;
	ItemData curItem = null;
	String currentUrl;
	/**
	 * When true, playOne takes the already moved index instead of restoring from VideoLog;
	 * updatePlayTime skips saving while it is set.
	 */
	boolean isnextvideo = false;
	/**
	 * Set for priority-1 elements; onCompletion and onError then stop after the last item instead
	 * of wrapping to the first.
	 */
	private boolean isInsert = false;

	public Video(Context context) {
		super(context);

		mContext = context;
		videoView = new VideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		mediacontroller = new MediaController(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView, lparams);

	}

	/**
	 * Removes, in place, every item whose prefixed src path does not exist on disk. Matches are
	 * collected first and removed in a second pass, because removing inside the for-each would
	 * throw ConcurrentModificationException.
	 */
	private void clearNoExistsResource(Element element) {
		if (this.element != null) {
			List<ItemData> items = element.getElementData().getItems();
			List<ItemData> deleteitems = new ArrayList<ItemData>();
			for (ItemData itemData : items) {
				String src = itemData.get("src");
				src = element.getDataProvider().getFilePrefix() + src;
				File file = new File(src);

				if (!file.exists()) {
					deleteitems.add(itemData);
				}
			}

			for (ItemData itemData : deleteitems) {
				items.remove(itemData);
			}
		}
	}

	@Override
	public void setElement(Element element) {

		super.setElement(element);
		// Runs after super.setElement so that this.element is already set when
		// clearNoExistsResource checks it.
		clearNoExistsResource(element);
		if (this.element.getFindResource().findResourceByLayout(
				"mediacontrollerlayout") != -1) {
		}
		// Any exception while reading the priority leaves isInsert false.
		try {
			if (element.getElementData().getPriority() == 1)
				isInsert = true;
		} catch (Exception e) {
		}
		videoView.setElement(element);
	}

	@Override
	public boolean doAction(ActionData actionData) {

		boolean dohandler = false;
		if (actionData.get("action").equals("play")) {
			play();
			dohandler = true;
		} else if (actionData.get("action").equals("pause")) {
			pause();
			dohandler = true;
		} else if (actionData.get("action").equals("backward")) {
			backward();
			dohandler = true;
		} else if (actionData.get("action").equals("forward")) {
			forward();
			dohandler = true;
		} else if (actionData.get("action").equals("previous")) {
			previous();
			dohandler = true;
		} else if (actionData.get("action").equals("next")) {
			next();
			dohandler = true;
		} else if (actionData.get("action").equals("volumedown")) {
			volumedown();
			dohandler = true;
		} else if (actionData.get("action").equals("volumeup")) {
			volumeup();
			dohandler = true;
		}
		return dohandler;
	}

	private void forward() {
		forward(10 * 1000);
	}

	/**
	 * Only acts while PLAYING and clamps the target to the duration; e.g. position 55000 ms plus
	 * 10000 ms on a 60000 ms video seeks to 60000.
	 */
	private void forward(int time) {
		if (state == State.PLAYING) {
			int currentPosition = videoView.getCurrentPosition();
			currentPosition += time;
			videoView
					.seekTo(currentPosition >= videoView.getDuration() ? videoView
							.getDuration() : currentPosition);
		}
	}

	/**
	 * Goes back 10 s, clamped at 0, so 4000 ms seeks to 0; pause and start surround the seek.
	 */
	private void backward() {
		if (state == State.PLAYING) {
			int currentPosition = videoView.getCurrentPosition();
			currentPosition -= 10 * 1000;
			currentPosition = currentPosition <= 0 ? 0 : currentPosition;
			videoView.pause();
			videoView.seekTo(currentPosition);
			videoView.start();
		}
	}

	private void volumeup() {
		volume += 10;
		volume = volume <= 0 ? 0 : volume;
		float nmvolume = volume / 100;
		videoView.setVolume(nmvolume, nmvolume);
	}

	private void volumedown() {
		volume -= 10;
		volume = volume >= 100 ? 100 : volume;
		float nmvolume = volume / 100;
		videoView.setVolume(nmvolume, nmvolume);
	}

	/**
	 * Only moves the index forward; playOne wraps it, so with 3 items index 2 becomes 3 and then
	 * 0.
	 */
	private void next() {
		isUpdate = false;
		List<ItemData> items = element.getElementData().getItems();
		if (items.size() > 0) {
			index++;
			isnextvideo = true;
			playOne();
		}

	}

	private void previous() {
		isUpdate = false;
		List<ItemData> items = element.getElementData().getItems();
		if (items.size() > 0) {
			index--;
			// Wraps below zero by hand: with 3 items, index 0 becomes -1 and then 2.
			index = index < 0 ? items.size() + index : index;
			isnextvideo = true;
			playOne();
		}
	}

	@Override
	public void play() {
		setVisibility(VISIBLE);

		if (state != State.PLAYING) {
			if (state == State.PAUSED) {
				videoView.start();
				videoView.setVolume(volume/100, volume/100);
				startTimer();
			} else {
				String volumes = (String) element.getDataProvider().getData(
						"volume");
				if (volumes != null) {
					String[] items = volumes.split("\\|");
					if (items != null && items.length == 2) {
						Float left = 0f, right = 0f;
						try {
							left = Float.parseFloat(items[0]);
							right = Float.parseFloat(items[1]);
						} catch (NumberFormatException e) {
							ComponentLogWriter.getLogWriter().log(e);
						}

						// If only the right value fails to parse, the left value is kept and
						// averaged with 0.
						volume = (left + right) / 2;
						videoView.setVolume(volume / 100, volume / 100);
					}
				}
				playOne();
			}
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		this.cancelTimer();
		videoView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		this.cancelTimer();
		setVisibility(GONE);
		videoView.stopPlayback();
		videoView.stop();
		index = 0;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		if (videoView != null) {
			try {
				this.cancelTimer();
				videoView.getHolder().getSurface().release();
				videoView.release();
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				removeAllViews();
			} catch (Exception e) {
			}
			List<ItemData> itemdatas = element.getElementData().getItems();
			clearPlayStatus(itemdatas);
		}
		isInsert = false;
	}

	@Override
	public void doDraw(Canvas canvas) {

		MediaMetadataRetriever retriever = null;
		try {

			retriever = new MediaMetadataRetriever();
			if (!TextUtils.isEmpty(currentUrl)) {
				retriever.setDataSource(currentUrl);
				long time = videoView.getCurrentPosition();
				time *= 1000;
				Bitmap bmp = retriever.getFrameAtTime(time,
						MediaMetadataRetriever.OPTION_CLOSEST);
				ViewGroup.LayoutParams params = getLayoutParams();
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1], location[0]
						+ params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}

		} catch (Exception ex) {
			ComponentLogWriter.getLogWriter().log(ex);
		} finally {
			try {
				if (retriever != null) retriever.release();
			} catch (Exception ex) {
				ComponentLogWriter.getLogWriter().log(ex);
			}
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	/**
	 * Chooses and starts one item. After next, previous, completion or error it wraps the index.
	 * Otherwise it restores curindex and currentposition saved in VideoLog for this element. A
	 * saved index beyond the list is wrapped, the position reset, and the record deleted. Any
	 * exception deletes the element's saved record.
	 */
	private void playOne() {
		this.cancelTimer();
		try {
			isUpdate = false;
			List<ItemData> items = element.getElementData().getItems();
			if (items == null || items.size() == 0) {
				element.onComplete(element.getElementData().get("id"),
						items.isEmpty());
				return;
			}
			boolean isDb = false;
			int currentPosition = 0;
			if (isnextvideo) {
				isnextvideo = false;
				// Java's % keeps the sign, so this only fixes overflow upward; previous has
				// already made negative values positive.
				index = index % items.size();

			} else {
				Map<String, Object> map = VideoLog.getVideoLog().select(
						element.getElementData().get("id"));

				if (map != null && !map.isEmpty()) {
					try {
						index = (Integer) map.get("curindex");
						currentPosition = (Integer) map.get("currentposition");
						isDb = true;
					} catch (Exception e) {
						index = index % items.size();
						currentPosition = 0;
						isDb = false;
						VideoLog.getVideoLog().delete(
								element.getElementData().get("id"));
					}
					try {
						String code = (String) element.getDataProvider()
								.getData("playcode");
						// With play code "WM_9", a priority-1 element always restarts from its
						// first item.
						if ("WM_9".equals(code)
								&& 1 == element.getElementData()
										.getPriority()) {
							index = 0;
						}
					} catch (Exception e) {
					}

					if (index > items.size() - 1) {
						index = index % items.size();
						currentPosition = 0;
						isDb = false;
						VideoLog.getVideoLog().delete(
								map.get("itemid").toString());
					}
				} else {
					index = index % items.size();
					isDb = false;
				}
			}

			ItemData item = items.get(index);
			// The play status is marked before the file check, so a missing file is still marked
			// current.
			setCusPlayStatus(items, item.get("id"));
			String src = item.get("src");
			src = element.getDataProvider().getFilePrefix() + src;
			File file = new File(src);
			// A lone missing file just returns, leaving playback idle with the timer cancelled;
			// with several items, onCompletion skips ahead to the next one.
			if (items.size() == 1) {
				if (!file.exists()) {
					return;
				}
			} else {
				if (!file.exists()) {
					onCompletion(null);// to next file.
					return;
				}
			}
			videoView.stopPlayback();
			videoView.setVideoURI(Uri.parse(src));

			currentUrl = src;
			try {
				String code = (String) element.getDataProvider().getData(
						"playcode");
				if ("WM_9".equals(code)
						&& 1 == element.getElementData().getPriority()) {
					currentPosition = 0;

				}
			} catch (Exception e) {
			}

			// Seeks only when the position came from VideoLog; fresh or advanced items start at 0.
			if (isDb) {
				videoView.seekTo(currentPosition);
			}
			videoView.start();

			// A per-item "volume" overrides the element-wide volume from play.
			setVolume(item);
			curItem = item;
			// Records item id, element id, position and index, so the next non-advancing playOne
			// can resume here.
			VideoLog.getVideoLog().setstatus(item.get("id"),
					element.getElementData().get("id"), currentPosition, index);
			this.startTimer();
			Log.v("vtest", "onStart:" + src);
		} catch (Exception e) {
			VideoLog.getVideoLog().delete(
					element.getElementData().get("id"));
		}

	}

	/**
	 * Runs on the Timer thread every 5 s. It saves the position while PLAYING, or NONE before play
	 * sets a state, and skips while an advance is pending.
	 */
	private void updatePlayTime() {
		try {
			boolean isPlaying = state == State.PLAYING
					|| state == State.NONE;
			if (isPlaying && curItem != null && element != null && !isnextvideo) {
				int currentPosition = videoView.getCurrentPosition();
				VideoLog.getVideoLog().update(curItem.get("id"),
						element.getElementData().get("id"), currentPosition,
						index);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		this.cancelTimer();
		if (index >= element.getElementData().getItems().size() - 1)
			element.onComplete(element.getElementData().get("id"), element
					.getElementData().getItems().isEmpty());
		if (!isInsert
				|| index < element.getElementData().getItems().size() - 1) {
			index++;
			isnextvideo = true;
			playOne();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		this.cancelTimer();
		if (index >= element.getElementData().getItems().size() - 1)
			element.onComplete(element.getElementData().get("id"), element
					.getElementData().getItems().isEmpty());
		if (!isInsert
				|| index < element.getElementData().getItems().size() - 1) {
			index++;
			isnextvideo = true;
			playOne();
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null || items.size() == 0) {

			return;
		}
		// Brings the index into range in both directions before reading the item, e.g. -1 with 3
		// items becomes 2.
		index = index % items.size();
		index = index < 0 ? items.size() + index : index;
		final String src = items.get(index).get("src");
		// The log is sent on a separate thread, and only while PLAYING.
		if (state == State.PLAYING)
			new Thread() {
				@Override
				public void run() {
					sendLog("video", element.getElementData().get("id"), src);
				}

			}.start();
		isUpdate = true;
		Log.v("vtest", "onPrepared:" + src);

	}

	/**
	 * Clamps the item's volume to 0–100 before storing it, e.g. "150" becomes 100 and a view
	 * volume of 1.0; an unparsable value is logged and the current volume stays.
	 */
	private void setVolume(ItemData item) {
		if (videoView != null) {
			String volume = item.get("volume");
			if (volume != null && !TextUtils.isEmpty(volume)) {
				try {
					float vt = Float.parseFloat(volume);
					if (vt > 100)
						vt = 100;
					if (vt < 0)
						vt = 0;
					this.volume = vt;
					vt /= 100;
					videoView.setVolume(vt, vt);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

	}

	/**
	 * Cancels first, because a cancelled Timer cannot take new tasks; both tasks then share one
	 * fresh Timer thread.
	 */
	private void startTimer() {
		this.cancelTimer();

		if (timer == null)
			timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				updatePlayTime();
			}
		}, timeout, timeout);
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				monitorPlay();
			}
		}, monitortime, monitortime);
	}

	private void cancelTimer() {
		try {
			// Resetting the stall tracking here makes each new item or resume begin its stall
			// count from scratch.
			monitorpos = -10;
			monitorindex = 0;
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Starts at -10 so the first sample, a non-negative position, never counts as unchanged.
	 */
	private int monitorpos = -10;
	private int monitorindex = 0;

	/**
	 * 检测播放位置是否发生变化，如果播放位置未发生变化，就向前快进一点。
	 */
	private void monitorPlay() {
		try {
			if (state == State.PLAYING) {
				int cpos = videoView.getCurrentPosition();
				if (monitorpos == cpos) {
					monitorindex++;
					// Samples at 2 s intervals: positions 3000, 3000, 3000 set the baseline, then
					// count 1, then 2, which skips 500 ms ahead. Further equal samples keep
					// skipping.
					if (monitorindex >= 2)
						forward(500);
				} else {
					monitorindex = 0;
					monitorpos = cpos;
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	private int tvInsertCountdown = 0;

	/**
	 * Sums each item's "len" seconds as milliseconds, e.g. lengths 15 and 30 give 45000. Missing
	 * or unparsable lengths add nothing, and unparsable ones are logged. With no element the last
	 * computed total is returned.
	 */
	public int getTvInsertCountdown() {
		if (this.element != null) {
			List<ItemData> items = this.element.getElementData().getItems();
			tvInsertCountdown = 0;
			if (items != null && items.size() > 0) {
				for (ItemData item : items) {
					String len = item.get("len");
					if (len != null && !TextUtils.isEmpty(len)) {
						try {
							tvInsertCountdown += Integer.parseInt(len) * 1000;
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
						}
					}
				}
			}
		}

		return tvInsertCountdown;
	}
}
