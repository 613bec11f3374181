/*
 * Shows a video playlist inside a layout and moves between program parts on timers. play() starts
 * a WatchThread and calls playone(). playone() asks TimerShaftHelper for a part, then a resource,
 * then an item, plays that file and schedules a Timer for the part's time. The Timer, a missing
 * file and clip completion all lead back to playone() after setPlayTimeCount marks what has been
 * played. Every second the WatchThread polls for a timed part and posts UPDATA, which switches
 * playback to it. setElement must be called before play(), because playone() uses the helper and
 * element that it sets.
 */
package cn.renleno.www.player.components.component.base.util;

import cn.renleno.www.playercomponents.components.util.VideoView;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.PartData;
import cn.renleno.www.models.base.programdata.ResourceData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.TimerShaftHelper;
import cn.renleno.www.player.utils.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerShaftView extends LinearLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * Message codes handled by the handler: PLAY_TIMEOUT ends the current part, UPDATA switches to
	 * a timed part.
	 */
	private static final int PLAY_TIMEOUT = 2;
	private static final int UPDATA = 1;
	private static final String tag = TimerShaftView.class.getSimpleName();
	private static final String DATA_KEY = "data";
	private VideoView videoView;

	private State state = State.NONE;
	private TimerShaftHelper timerShaftHelper;
	private Timer timer;
	private WatchThread watchthread;
	private long delay = 0;
	/**
	 * Set by the WatchThread when a timed part is due and cleared by playone() once no timed part
	 * is playing, so each timed part triggers only one UPDATA.
	 */
	private PartData partData_timing;// 用于 加载到 定时 播放
	/**
	 * While true, playone() keeps cuspartData as the timed part instead of replacing it with a
	 * non-timed one.
	 */
	private boolean isPlayTiming = false;

	private ResourceData cusResourceData;
	private ItemData cusItemData;
	private PartData cuspartData;
	/**
	 * True just before a PLAY_TIMEOUT is posted and false once a part timer is scheduled, so
	 * setPlayTimeCount marks the whole part as played only when its time ran out, not merely when
	 * one clip ended.
	 */
	private boolean pardData_add = false;
	private Element element;

	public TimerShaftView(Context context) {
		super(context);
		videoView = new VideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		mediacontroller = new MediaController(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView, lparams);
		this.setVisibility(View.GONE);
		// Built without an explicit Looper, so messages posted from the Timer and WatchThread
		// threads run on the thread that created this view.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA:
					if (partData_timing != null) {
						isPlayTiming = true;
						cuspartData = partData_timing;
						// 停止普通计时
						cancelTimer();
						// 播放
						playone();
					}

					break;
				case PLAY_TIMEOUT:
					
					// Marks the part as played before counting, so the helper does not pick it
					// again.
					if (cuspartData != null) {
						cuspartData.playTimeCount = 1;
					}
					setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
					// 停止普通计时
					cancelTimer();
					playone();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	public void setElement(Element element){
		this.element = element;
		int resid = element.getFindResource().findResourceByLayout(
				"mediacontrollerlayout");
		// The media controller is attached only when the layout resource exists; -1 means it was
		// not found.
		if (resid != -1) {
			mediacontroller.setMediaPlayer(videoView);
			mediacontroller.setAnchorView(videoView);
		}
		videoView.setElement(element);
		timerShaftHelper = new TimerShaftHelper(element);
	}
	public void prepare() {
		
	}

	/**
	 * Returns the part's play time in milliseconds; a parse failure is logged and gives 0. Timed
	 * part: beginTime "10:00:00" with length "600" ends at 10:10:00, so at 10:04:00 the result is
	 * 360000, and after the end it is clamped to 0. Other parts: length "30" gives 30000.
	 */
	private long getDelay(PartData partData) {
		if (partData == null)
			return 0;
		long delay_tmp = 0;
		try {
			String isTiming = partData.get("isTiming");
			if ("1".equals(isTiming)) {
				String begin_time = partData
						.get("beginTime");
				long length = Long.parseLong(partData
						.get("length")) * 1000;
				Date begin_time_date = DateUtil.parseDate(
						"HH:mm:ss", begin_time);
				Date end_time_date = new Date(begin_time_date.getTime() + length);
				String now_time_str = DateUtil.getDateFormat(
						"HH:mm:ss", new Date());
				// The current time is formatted and reparsed so it shares the same base date as
				// the parsed beginTime, which makes the subtraction compare times of day only.
				Date nowtime = DateUtil.parseDate(
						"HH:mm:ss", now_time_str);
				delay_tmp = end_time_date.getTime() - nowtime.getTime();
				if (delay_tmp<0) {
					delay_tmp = 0;
				}
			} else {
				delay_tmp = Long.parseLong(partData
						.get("length")) * 1000;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return delay_tmp;
	}

	public void playone() {
		if (!isPlayTiming) {
			partData_timing = null;
			cuspartData = timerShaftHelper.getNoTimingPartData();
		}
		boolean isHaveItem = timerShaftHelper.isHaveItem(cuspartData);

		// When the helper reports no item left in the part, the part is marked played and a
		// non-timed part is chosen, which also ends timed playback.
		if (!isHaveItem) {
			setPlayTimeCount(cuspartData, null, null);
			if (!isPlayTiming) {
				cuspartData = timerShaftHelper.getNoTimingPartData();
			} else {
				isPlayTiming = false;
				cuspartData = timerShaftHelper.getNoTimingPartData();

			}

		}

		if (cuspartData != null) {
			cusResourceData = timerShaftHelper.getResourceData(cuspartData
					.getResources());
			if (cusResourceData != null) {
				cusItemData = timerShaftHelper.getItemData(cusResourceData
						.getItems());
				if (cusItemData != null) {
					String src = cusItemData.get("src");
					// The item's src is relative and is joined to the data provider's file prefix.
					src = element.getDataProvider().getFilePrefix()+src;
					File file = new File(src);
					videoView.stopPlayback();
					// A missing file skips the part at once through PLAY_TIMEOUT.
					if (!file.exists()) {
						pardData_add = true;
						handler.sendEmptyMessage(PLAY_TIMEOUT);
						return;
					}
					videoView.setVideoURI(Uri.parse(src));
					videoView.start();
					try {
						delay = getDelay(cuspartData);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					createTimer(delay);
					setVolume(cusItemData);
				}
			}
		}
	}

	/**
	 * A delay of 0 means the part is already over, so the timeout is posted at once. A timer is
	 * scheduled only when none exists, so one part timer spans several clips. Callers
	 * cancelTimer() first when they need a new one.
	 */
	private void createTimer(long delay) {
		if (delay == 0) {
			if (handler != null) {
				pardData_add = true;
				handler.sendEmptyMessage(PLAY_TIMEOUT);
			}
			return;
		}
		if (timer == null) {
			timer = new Timer();
			pardData_add = false;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (handler != null) {
						pardData_add = true;
						handler.sendEmptyMessage(PLAY_TIMEOUT);
					}
				}
			}, delay);
		}
	}

	/**
	 * Resuming from PAUSED restarts the video and reschedules the timer with the last computed
	 * delay. Any other non-playing state starts the watch thread once and picks new content.
	 */
	public void play() {
		if (state == State.PAUSED) {
			if (videoView != null) {
				videoView.start();
			}
			if (watchthread != null) {
				watchthread.setPause(false);
			}
			// 创建计时器设置播放延时
			createTimer(delay);
		} else if (state != State.PLAYING) {
			if (watchthread == null) {
				// 启动定时节目监视线程

				watchthread = new WatchThread();
				watchthread.start();
			}
			playone();
		}
		state = State.PLAYING;
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * The watch thread keeps running but stops polling until play() clears its pause flag.
	 */
	public void pause() {
		this.setVisibility(View.GONE);
		state = State.PAUSED;
		if (videoView != null) {
			videoView.pause();
		}
		if (watchthread != null) {
			watchthread.setPause(true);
		}
		cancelTimer();
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The watch thread is discarded, so the next play() starts a fresh one and calls playone().
	 */
	public void stop() {
		this.setVisibility(View.GONE);
		state = State.STOPED;
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.stop();
		}
		if (watchthread != null) {
			watchthread.stopThread();
			watchthread = null;
		}
		cancelTimer();
	}

	public void release() {
		if (videoView != null) {
			try {
				videoView.getHolder().getSurface().release();
				videoView.release();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}

		try {
			removeAllViews();
		} catch (Exception e) {

		}
	}

	/**
	 * Polls every 1000 ms and is paused and resumed through setPause.
	 */
	class WatchThread extends Thread {
		private boolean isRun = true;
		private long sleepTime = 1000;
		private boolean isPause = false;

		public WatchThread() {

		}

		/**
		 * interrupt() wakes the sleep. The run loop catches the interruption, logs it, and then
		 * exits because isRun is false.
		 */
		public void stopThread() {
			try {
				isRun = false;
				interrupt();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
				try {
					interrupt();
				} catch (Exception retryException) {
					PlayerLogWriter.getLogWriter().log(retryException);
				}
			}
		}

		public void setPause(boolean isPause) {
			this.isPause = isPause;
		}

		@Override
		public void run() {
			while (isRun) {
				try {
					if (!isPause) {
						if (timerShaftHelper != null) {
							PartData data = timerShaftHelper.getTimingPartData();
							if (data != null && partData_timing == null) {
								partData_timing = data;
								handler.sendEmptyMessage(UPDATA);// 通知切换到定时节目
							}
						}

					}

					sleep(sleepTime);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}

			}
		}
	}

	/**
	 * A finished clip marks its counters and advances; a running part timer is left untouched.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
		playone();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	/**
	 * Rebuilds the VideoView from scratch. Because stop() set the state to STOPED, play() restarts
	 * the watch thread and content selection. Returning true tells MediaPlayer the error was
	 * handled, so onCompletion is not called as well.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		release();
		videoView = new VideoView(getContext());
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setElement(element);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(videoView, lparams);
		setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
		play();
		return true;
	}

	private Handler handler;

	/**
	 * Always marks the item. The resource is marked when the summed item counts are a multiple of
	 * the item total: 3 of 3 items gives 3 % 3 == 0, but 2 of 3 does not. In "hunhe" the resource
	 * is always marked. In "shunxu" the part is marked only when its resources pass the same
	 * multiple test. In both modes the part is marked only when pardData_add is true.
	 */
	private void setPlayTimeCount(PartData data, ResourceData resourceData,
			ItemData itemdata) {
		if (data == null)
			return;
		String model = data.get("mode");
		if (itemdata != null) {
			itemdata.playTimeCount = 1;
		}
		if (resourceData != null) {
			List<ItemData> items = resourceData.getItems();
			int count = 0;
			boolean isTimeAdd = false;
			for (ItemData idata : items) {
				count += idata.playTimeCount;
			}
			if (!items.isEmpty() && count != 0) {
				isTimeAdd = (count % items.size()) == 0;
			}
			if (isTimeAdd) {
				resourceData.playTimeCount = 1;
			}
		}
		if ("hunhe".equals(model)) {
			if (resourceData != null) {
				resourceData.playTimeCount = 1;
			}
			if(pardData_add){
				data.playTimeCount = 1;
			}
			if (isPlayTiming && pardData_add) {
				isPlayTiming = false;
			}
			

		} else if ("shunxu".equals(model)) {

			List<ResourceData> resources = data.getResources();
			int count = 0;
			boolean isTimeAdd = false;
			for (ResourceData rdata : resources) {
				count += rdata.playTimeCount;
			}
			if (!resources.isEmpty() && count != 0) {
				isTimeAdd = (count % resources.size()) == 0;
			}
			
			if (isTimeAdd && pardData_add) {
				isPlayTiming = false;
				data.playTimeCount = 1;
			}

		}
	}

	private MediaController mediacontroller;

	/**
	 * The volume attribute is applied to both channels; a missing or empty value leaves the volume
	 * unchanged.
	 */
	private void setVolume(ItemData item) {
		if (videoView == null)
			return;
		String volume = item.get("volume");
		if (volume != null && !TextUtils.isEmpty(volume)) {
			try {
				float vol = Float.parseFloat(volume);
				videoView.setVolume(vol, vol);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}
}
