/*
 * Plays an element's list of local video files in a VLCStreamVideo child view and reacts to its
 * prepared, completion and error callbacks. playOne picks the clip to play. After next, previous,
 * completion or error it uses the index as given. Otherwise it resumes the clip and offset stored
 * for the element id in VideoPlayCurPositionTable. While a clip plays, one Timer saves the
 * position every 5 s and samples it every 2 s. The state field decides what play, pause, forward
 * and backward do. doDraw renders a still of the current frame onto a caller's canvas.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.player.components.component.base.util.VLCStreamVideo;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.VideoPlayCurPositionTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoVlc extends BaseElementView implements StreamVideoView.IVideoViewListener {
	private final static String TAG = VideoVlc.class.getSimpleName();
	/**
	 * Position of the current clip in the item list; next and onCompletion may push it past the
	 * end, and playOne wraps it with a modulo.
	 */
	int index = 0;
	/**
	 * Offset in ms saved by pause and sought back to by play.
	 */
	long currentPosition;
	String currentUrl;
	boolean resumeAble = false;
	ItemData curItem = null;
	/**
	 * When set, playOne uses index directly instead of the stored resume point, and updatePlayTime
	 * skips writing; playOne clears it.
	 */
	boolean isnextvideo = false;
	/**
	 * Period in ms of the task that saves the play position.
	 */
	private final int timeout = 5000;
	/**
	 * Period in ms of the position-sampling task.
	 */
	private final int monitortime = 2000;
	private int monitorpos = -10;// 上次定时任务记录的播放位置
	private int monitorindex = 0;// 播放位置未变化的连续次数
	VLCStreamVideo videoView;
	Context mContext;
	Timer timer;
	State state = State.NONE;
	private boolean isInsert = false;// 是否是insert播放控件
	/**
	 * Kept on a 0..100 scale and divided by 100 before it reaches the player.
	 */
	Float volume = 0f;
	public VideoVlc(Context context) {
		super(context);
		mContext = context;
		videoView = new VLCStreamVideo(context, this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView, lparams);
	}

	/**
	 * Removes items whose file under the provider's prefix is missing. It collects them first and
	 * removes them afterwards, so the list is not changed while it is being iterated. It edits the
	 * element's own item list.
	 */
	private void clearNoExistsResource(Element element) {
		if (this.element == null)
			return;
		List<ItemData> items = element.getElementData().getItems();
		List<ItemData> deleteitems = new ArrayList<ItemData>();
		for (ItemData itemData : items) {
			String src = itemData.get("src");
			String path = element.getDataProvider().getFilePrefix() + src;
			File file = new File(path);
			if (!file.exists()) {
				deleteitems.add(itemData);
			}
		}
		for (ItemData itemData : deleteitems) {
			items.remove(itemData);
		}
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		clearNoExistsResource(element);
		this.element.getFindResource().findResourceByLayout("mediacontrollerlayout");
		try {
			// Priority 1 marks this element as an insert; any exception while reading it leaves
			// isInsert false.
			if (element.getElementData().getPriority() == 1) {
				isInsert = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		if (action.get(("action")).equals("play")) {
			play();
			result = true;
		} else if (action.get(("action")).equals("pause")) {
			pause();
			result = true;
		} else if (action.get(("action")).equals("backward")) {
			backward();
			result = true;
		} else if (action.get(("action")).equals("forward")) {
			forward();
			result = true;
		} else if (action.get(("action")).equals("previous")) {
			previous();
			result = true;
		} else if (action.get(("action")).equals("next")) {
			next();
			result = true;
		} else if (action.get(("action")).equals("volumedown")) {
			volumedown();
			result = true;
		} else if (action.get(("action")).equals("volumeup")) {
			volumeup();
			result = true;
		}
		return result;
	}

	private void forward() {
		forward(10000);
	}

	/**
	 * Acts only while PLAYING and clamps to the duration, e.g. 55000 + 10000 against a 60000 ms
	 * clip seeks to 60000.
	 */
	private void forward(int milliseconds) {
		if (state == State.PLAYING) {
			long seekto = videoView.getCurrentPosition() + milliseconds;
			seekto = seekto >= videoView.getDuration() ? videoView.getDuration() : seekto;
			Log.e(TAG, "forward " + seekto);
			videoView.seekTo(seekto);
		}
	}

	private void backward() {
		// Clamps at zero, e.g. 4000 - 10000 seeks to 0; the player is paused around the seek and
		// then restarted.
		if (state == State.PLAYING) {
			long seekto = videoView.getCurrentPosition() - 10000;
			seekto = seekto > 0 ? seekto : 0;
			videoView.pause();
			videoView.seekTo(seekto);
			videoView.start();
		}
	}

	private void volumeup() {
		// Steps by 10 and caps at 100, e.g. 95 becomes 105, is capped to 100 and is sent as 1.0.
		volume += 10;
		volume = volume >= 100 ? 100 : volume;
		float upvolume = volume / 100;
		videoView.setVolume(upvolume, upvolume);
	}

	private void volumedown() {
		volume -= 10;
		volume = volume > 0 ? volume : 0;
		float downvolume = volume / 100;
		videoView.setVolume(downvolume, downvolume);
	}

	/**
	 * The index is not wrapped here; playOne wraps it, and isnextvideo keeps it from loading the
	 * stored position.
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
			// Wraps backwards, e.g. index 0 with 3 items becomes -1 and then 2.
			index = index < 0 ? items.size() + index : index;
			isnextvideo = true;
			playOne();
		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if (state != State.PLAYING) {
			if (state == State.PAUSED) {
				Log.e(TAG, "play currentPosition " + currentPosition);
				videoView.start();
				videoView.seekTo(currentPosition);
				videoView.setVolume(volume / 100, volume / 100);
				startTimer();
			} else {
				// Element-wide volume given as "left|right" is averaged, e.g. "40|60" gives 50 and
				// is sent as 0.5. If one half fails to parse, that half counts as 0.
				String volumes = ((String) element.getDataProvider().getData("volume"));
				if (volumes != null) {
					String[] items = volumes.split("\\|");
					if (items != null) {
						if (items.length == 2) {
							Float left = 0f, right = 0f;
							try {
								left = Float.parseFloat(items[0]);
								right = Float.parseFloat(items[1]);
							} catch (NumberFormatException e) {
								PlayerLogWriter.getLogWriter().log(e);
							}
							volume = (left + right) / 2;
							videoView.setVolume(volume / 100, volume / 100);
						}
					}
				}
				playOne();
			}
		}
		// Set on every path, even when playOne returned early without starting a clip.
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		cancelTimer();
		// Saved so a later play can seek back to it.
		currentPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		cancelTimer();
		setVisibility(View.GONE);
		videoView.stopPlayback();
		// Resets to the first item; the stored resume row is left alone, so a later play can still
		// resume from it.
		index = 0;
		List<ItemData> itemdatas = element.getElementData().getItems();
		clearPlayStatus(itemdatas);
	}

	@Override
	public void release() {
		if (videoView != null) {
			try {
				cancelTimer();
				videoView.release();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			try {
				this.removeAllViews();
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
			if (TextUtils.isEmpty(currentUrl)) {
				return;
			}
			retriever.setDataSource(currentUrl);
			// getFrameAtTime 的时间单位是微秒
			long time = videoView.getCurrentPosition() * 1000L;
			Bitmap bmp = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
			ViewGroup.LayoutParams params = this.getLayoutParams();
			int[] location = new int[2];
			this.getLocationInWindow(location);
			// Relies on the layout params holding explicit pixel sizes.
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			try {
				if (retriever != null) retriever.release();
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			}
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	boolean isUpdate = false;
	private int tvInsertCountdown = 0;

	/**
	 * Empty item list reports completion and returns; the timer is cancelled first in every case
	 * and restarted only once a clip starts.
	 */
	private void playOne() {
		cancelTimer();
		try {
			isUpdate = false;
			List<ItemData> items = element.getElementData().getItems();
			if (items == null || items.size() == 0) {
				element.onComplete(element.getElementData().get("id"), items.isEmpty());
				return;
			}
			String src;
			int seekto = 0;
			boolean isDb = false;
			if (isnextvideo) {
				isnextvideo = false;
				// Wraps, e.g. index 3 with 3 items becomes 0.
				index = index % items.size();
			} else {
				Map<String, Object> map = VideoPlayCurPositionTable.getInstance(getContext())
						.select(element.getElementData().get("id"));
				if (map != null && !map.isEmpty()) {
					isDb = true;
					try {
						index = (Integer) map.get("curindex");
						seekto = (Integer) map.get("currentposition");
					} catch (Exception e) {
						// A malformed stored row is discarded and playback falls back to the
						// current index at offset 0.
						isDb = false;
						index = index % items.size();
						seekto = 0;
						VideoPlayCurPositionTable.getInstance(getContext()).delete(element.getElementData().get("id"));
					}
					try {
						String code = (String) element.getDataProvider().getData("playcode");
						// For this play code on a priority-1 element, resuming always restarts
						// from the first item.
						if ("6-109".equals(code) && 1 == element.getElementData().getPriority()) {
							index = 0;
						}
					} catch (Exception e) {
					}
					// A stored index beyond a shrunken list is wrapped, played from 0, and its row
					// is deleted.
					if (index > items.size() - 1) {
						index = index % items.size();
						seekto = 0;
						isDb = false;
						VideoPlayCurPositionTable.getInstance(getContext()).delete(map.get("itemid").toString());
					}
				} else {
					index = index % items.size();
				}
			}
			ItemData item = items.get(index);
			setCusPlayStatus(items, item.get("id"));
			src = item.get("src");
			src = element.getDataProvider().getFilePrefix() + src;
			File file = new File(src);
			// A single missing file stops here; calling onCompletion would pick the same missing
			// file again and recurse without end. With several items, the missing one is skipped.
			if (items.size() == 1) {
				if (!file.exists()) {
					return;
				}
			} else {
				if (!file.exists()) {
					onCompletion();
					return;
				}
			}
			videoView.stopPlayback();
			videoView.setVideoURI(Uri.fromFile(new File(src)));
			currentUrl = src;
			try {
				String code = (String) element.getDataProvider().getData("playcode");
				if ("6-109".equals(code) && 1 == element.getElementData().getPriority()) {
					seekto = 0;
				}
			} catch (Exception e) {
			}
			// Seeks only when resuming from a stored row.
			if (isDb) {
				videoView.seekTo(seekto);
			}
			videoView.start();
			// A per-item volume overrides the element-wide one.
			setVolume(item);
			curItem = item;
			// 加入记录表
			VideoPlayCurPositionTable.getInstance(getContext()).setstatus(item.get("id"),
					element.getElementData().get("id"), seekto, index);
			startTimer();
			Log.v("vtest", "onStart:" + src);
		} catch (Exception e) {
			// Any failure drops the stored position so the next attempt does not resume into the
			// same state.
			VideoPlayCurPositionTable.getInstance(getContext()).delete(element.getElementData().get("id"));
		}

	}

	// 更新播放时间，及正在播放的节目id
	private void updatePlayTime() {
		try {
			// NONE counts as playing, so positions are saved before play has set the state.
			boolean isplaying = (state == State.PLAYING || state == State.NONE);
			if (isplaying && curItem != null && element != null && !isnextvideo) {
				int currentPosition = (int) videoView.getCurrentPosition();
				VideoPlayCurPositionTable.getInstance(getContext()).update(curItem.get("id"),
						element.getElementData().get("id"), currentPosition, index);
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void onCompletion() {
		cancelTimer();
		if (index >= element.getElementData().getItems().size() - 1) {
			element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
		}
		index++;
		isnextvideo = true;
		playOne();

	}

	@Override
	public void onError() {
		cancelTimer();
		if (index >= element.getElementData().getItems().size() - 1) {
			element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
		}
		index++;
		isnextvideo = true;
		playOne();

	}

	@Override
	public void onPrepared() {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null || items.size() == 0)
			return;
		index = index % items.size();
		index = index < 0 ? items.size() + index : index;
		final String src = items.get(index).get("src");
		if (state == State.PLAYING) {
			new Thread() {
				public void run() {
					sendLog(ElementType.VIDEO.toString(), element.getElementData().get("id"), src);
				};
			}.start();
		}
		isUpdate = true;
		Log.v("vtest", "onPrepared:" + src);
	}

	/**
	 * The item's volume is clamped to 0..100, e.g. "150" becomes 100 and is sent as 1.0. It is
	 * also stored so volumeup and volumedown continue from it.
	 */
	private void setVolume(ItemData item) {
		if (videoView == null)
			return;
		String volume = item.get("volume");
		if (!(volume == null || TextUtils.isEmpty(volume))) {
			try {
				float vol = Float.parseFloat(volume);
				vol = vol > 100 ? 100 : vol;
				vol = vol < 0 ? 0 : vol;
				this.volume = vol;
				vol = vol / 100;
				videoView.setVolume(vol, vol);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * 启动定时任务
	 */
	private void startTimer() {
		// A cancelled Timer cannot be rescheduled, so cancelTimer discards it and a new one is
		// created; this also keeps a single timer running.
		cancelTimer();
		if (timer == null)
			timer = new Timer();
		// Both tasks share one Timer thread, and each first runs after one full period.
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

	/**
	 * 取消定时任务
	 */
	private void cancelTimer() {
		try {
			// Starts at -10 so the first sample never matches a real position.
			monitorpos = -10;
			monitorindex = 0;
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	// 播放状态监控
	private void monitorPlay() {
		// Counts in monitorindex how many samples in a row saw an unchanged position; any change
		// resets the count and records the new position.
		try {
			Intent intent = new Intent();
			if (state == State.PLAYING) {
				int currentPosition = (int) videoView.getCurrentPosition();
				Log.e(TAG, "monitorPlay " + currentPosition);
				if (monitorpos == currentPosition) {
					monitorindex++;
				} else {
					monitorindex = 0;
					monitorpos = currentPosition;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Sums each item's "len" seconds into ms, e.g. "15" and "30" give 45000; values that fail to
	 * parse are logged and skipped. With no element it returns the last computed total.
	 */
	public int getTvInsertCountdown() {
		if (element != null) {
			List<ItemData> items = element.getElementData().getItems();
			tvInsertCountdown = 0;
			if (items != null && items.size() > 0) {
				for (ItemData data : items) {
					String len = data.get("len");
					if (len != null && !TextUtils.isEmpty(len)) {
						try {
							tvInsertCountdown += Integer.parseInt(len) * 1000;
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
				}
			}
		}
		return tvInsertCountdown;
	}
}
