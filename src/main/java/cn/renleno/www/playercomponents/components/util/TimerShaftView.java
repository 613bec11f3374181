/*
 * Plays a schedule of parts, each holding resources and items, in a single VideoView, with
 * TimerShaftHelper choosing what comes next. playone takes the pending timed part if one is
 * active, otherwise a non-timed part, then resolves its resource and item, starts the file and
 * arms a Timer for the part's length. When the timer fires, the file is missing, the video
 * completes or it errors, the play counts are marked through setPlayTimeCount and playone runs
 * again. A WatchThread polls every second for a timed part and posts UPDATA so that part takes
 * over. setElement must come before play, because playone depends on the helper and on element.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.PartData;
import cn.renleno.www.models.programdata.ResourceData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.TimerShaftHelper;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时轴类
 */

public class TimerShaftView extends LinearLayout implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static final String tag = TimerShaftView.class.getSimpleName();

    private VideoView videoView;
    private Element element;
    private ItemData cusItemData;
    private ResourceData cusResourceData;
    private PartData cuspartData;
    /**
     * NONE until the first play; play() resumes from PAUSED, starts afresh from NONE or STOPED and
     * does not restart from PLAYING.
     */
    private State state = State.NONE;
    /**
     * Length in ms last computed for the current part; resuming from pause re-arms the timer with
     * this whole value.
     */
    private long delay = 0;
    private MediaController mediacontroller;
    /**
     * Timed part found by the WatchThread. While it is non-null the watcher stores no other part;
     * playone clears it when it is not playing a timed part.
     */
    private PartData partData_timing;
    /**
     * True while cuspartData is the timed part, which stops playone from swapping it for a
     * non-timed one.
     */
    private boolean isPlayTiming = false;
    /**
     * At most one timer exists, because createTimer only schedules when this is null; cancelTimer
     * must therefore run before a new delay can be armed.
     */
    private Timer timer;
    /**
     * Set when the current part's time is over (timer fired, zero delay or missing file) and
     * cleared when a new timer is armed; setPlayTimeCount marks the whole part as played only
     * while it is set.
     */
    private boolean pardData_add = false;
    private Handler handler;
    private WatchThread watchthread;
    private TimerShaftHelper timerShaftHelper;

    private final static int UPDATA = 1;
    private final static int PLAY_TIMEOUT = 2;
    private static final String DATA_KEY = "data";


    public TimerShaftView(Context context) {
        super(context);

        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        mediacontroller = new MediaController(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(videoView, lparams);
        setVisibility(GONE);

        // The handler uses the looper of the constructing thread, so messages posted from the
        // Timer and the WatchThread run playone on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Switches to the pending timed part and cancels the old part's timer so that
                    // its timeout cannot cut the timed part short.
                    case UPDATA: {//定时视频刷新
                        if (partData_timing != null) {
                            isPlayTiming = true;
                            cuspartData = partData_timing;
                            cancelTimer();
                            playone();
                        }
                    }
                    break;
                    case PLAY_TIMEOUT: {//视频播放停止
                        // Setting playTimeCount to 1 marks the part as played before the count
                        // bookkeeping runs.
                        if (cuspartData != null) {
                            cuspartData.playTimeCount = 1;
                        }
                        setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
                        cancelTimer();
                        playone();
                    }
                    break;
                }
                // Returning false also lets Handler.handleMessage run, and the default
                // implementation does nothing.
                return false;
            }
        });
    }

    public void setElement(Element element) {
        this.element = element;
        // The media controller is attached only when the layout resource "mediacontrollerlayout"
        // is found; -1 means not found.
        if (this.element.getFindResource().findResourceByLayout("mediacontrollerlayout") != -1) {
            this.videoView.setMediaController(mediacontroller);
        }
        this.videoView.setElement(element);
        timerShaftHelper = new TimerShaftHelper(this.element);
    }

    public void prepare() {

    }

    /**
     * Timed parts return the time left until beginTime plus length. Both begin and now go through
     * DateUtil.formatH_M_S, so now is reduced to the same fields as beginTime. Example: begin at t
     * with length "60" gives end t+60000; at now t+20000 the result is 40000 ms. Past the end the
     * result is 0. Non-timed parts return length*1000, so "30" gives 30000. Parse errors are
     * logged and give 0, which makes createTimer time out at once.
     */
    private long getDelay(PartData partData) {
        long delay_tmp = 0;
        if (partData == null) {
            return delay_tmp;
        }
        try {
            String isTiming = partData.get("isTiming");
            //定时播放
            if ("1".equals(isTiming)) {
                String begin_time = partData.get("beginTime");
                long length = Long.parseLong(partData.get("length")) * 1000;
                Date begin_time_date = DateUtil.formatH_M_S.parse(begin_time);
                Date end_time_date = new Date(begin_time_date.getTime() + length);
                String now_time_str = DateUtil.formatH_M_S.format(new Date());
                Date nowtime = DateUtil.formatH_M_S.parse(now_time_str);

                delay_tmp = end_time_date.getTime() - nowtime.getTime();
                if (delay_tmp < 0) {
                    delay_tmp = 0;
                }
            } else {
                long length = Long.parseLong(partData.get("length")) * 1000;
                delay_tmp = length;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return delay_tmp;
    }

    /**
     * 定时轴类，播放视频片段
     */
    public void playone() {
        if (!isPlayTiming) {
            partData_timing = null;
            cuspartData = timerShaftHelper.getNoTimingPartData();
        }
        // When the helper reports no item left in the part, the part is marked played and a
        // non-timed part is taken instead; a timed part ends here.
        boolean isHaveItem = timerShaftHelper.isHaveItem(cuspartData);
        if (!isHaveItem) {
            setPlayTimeCount(cuspartData, null, null);
            if (!isPlayTiming) {
                cuspartData = timerShaftHelper.getNoTimingPartData();
            } else {
                isPlayTiming = false;
                cuspartData = timerShaftHelper.getNoTimingPartData();
            }
        }

        // Each early return leaves no video started and no timer armed, so only a later UPDATA,
        // play or error restarts the cycle.
        if (cuspartData == null) {
            return;
        }
        cusResourceData = timerShaftHelper.getResourceData(cuspartData.getResources());
        if (cusResourceData == null) {
            return;
        }
        cusItemData = timerShaftHelper.getItemData(cusResourceData.getItems());
        if (cusItemData == null) {
            return;
        }
        String src = cusItemData.get("src");
        // The item's src is relative and is resolved against the data provider's file prefix.
        src = element.getDataProvider().getFilePrefix() + src;
        File file = new File(src);

        videoView.stopPlayback();
        if (file.exists()) {
            videoView.setVideoURI(Uri.parse(src));
            videoView.start();
            try {
                delay = getDelay(cuspartData);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // A delay of 0 posts PLAY_TIMEOUT at once instead of scheduling.
            createTimer(delay);
            setVolume(cusItemData);
        } else {
            // A missing file is treated like an ended part, and PLAY_TIMEOUT moves on to the next
            // one.
            pardData_add = true;
            handler.sendEmptyMessage(PLAY_TIMEOUT);
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts PLAY_TIMEOUT and leaves the
     * playback work to the handler.
     */
    private void createTimer(long delay) {
        if (delay == 0) {
            if (handler != null) {
                pardData_add = true;
                handler.sendEmptyMessage(PLAY_TIMEOUT);
            }
        } else {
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
    }

    /**
     * From PAUSED this resumes the video and the watcher and re-arms the full delay. From NONE or
     * STOPED it starts a watcher if none exists and picks a part through playone. From PLAYING it
     * only updates state and visibility.
     */
    public void play() {
        if (state == State.PAUSED) {
            if (videoView != null) {
                videoView.start();
            }
            if (watchthread != null) {
                watchthread.setPause(false);
            }
            createTimer(delay);
        } else if (state != State.PLAYING) {
            if (watchthread == null) {
                watchthread = new WatchThread();
                watchthread.start();
            }
            playone();
        }
        state = State.PLAYING;
        setVisibility(VISIBLE);
    }

    /**
     * Cancelling the timer stops the part's time from running out while it is hidden.
     */
    public void pause() {
        setVisibility(GONE);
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
            // Dropping the reference lets createTimer build a fresh Timer, since a cancelled Timer
            // cannot schedule again.
            timer.cancel();
            timer = null;
        }
    }

    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.stop();
        }
        if (watchthread != null) {
            watchthread.stopThread();
            // Nulling the watcher makes the next play() start a new thread.
            watchthread = null;
        }
        cancelTimer();
    }

    /**
     * After this the view has no child video view; only onError builds a new one.
     */
    public void release() {
        if (videoView != null) {
            try {
                videoView.getHolder().getSurface().release();
                videoView.release();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * The released player is replaced with a fresh VideoView, the current entry is marked played,
     * and play() from the STOPED state moves on through playone. Returning true marks the error as
     * handled, so MediaPlayer does not also call onCompletion.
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
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(videoView, lparams);

        setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
        play();
        return true;
    }

    /**
     * Marks the item played. If the items' counts sum to a non-zero multiple of the item count
     * (e.g. 1,1,1 gives 3 % 3 == 0), the resource is marked too; 1,1,0 gives 2 % 3 ≠ 0, so it is
     * not. The empty-list check avoids a modulo by zero.
     */
    private void setPlayTimeCount(PartData data, ResourceData resourceData,
                                  ItemData itemdata) {
        if (data != null) {
            String model = data.get("mode");

            if (itemdata != null) {
                itemdata.playTimeCount = 1;
            }
            if (resourceData != null) {
                List<ItemData> items = resourceData.getItems();
                int count = 0;
                boolean isTimeAdd = false;
                for (ItemData idata : items) {
                    count = count + idata.playTimeCount;
                }
                if (items.isEmpty() || count == 0) {
                    isTimeAdd = false;
                } else {
                    if (count % items.size() == 0) {
                        isTimeAdd = true;
                    }
                }
                if (isTimeAdd) {
                    resourceData.playTimeCount = 1;
                }
            }
            // In mixed mode the resource is always marked, and the part and the timed playback end
            // only once the part's time is over.
            if ("hunhe".equals(model)) {//混合播放
                if (resourceData != null) {
                    resourceData.playTimeCount = 1;
                }
                if (pardData_add) {
                    data.playTimeCount = 1;
                }
                if (isPlayTiming && pardData_add) {
                    isPlayTiming = false;
                }
            } else if ("shunxu".equals(model)) {//顺序播放
                List<ResourceData> resources = data.getResources();
                int count = 0;
                boolean isTimeAdd = false;
                for (ResourceData rdata : resources) {
                    count = count + rdata.playTimeCount;
                }
                if (resources.isEmpty() || count == 0) {
                    isTimeAdd = false;
                } else {
                    if (count % resources.size() == 0) {
                        isTimeAdd = true;
                    }
                }
                if (isTimeAdd && pardData_add) {
                    isPlayTiming = false;
                    data.playTimeCount = 1;
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each finished item marks its counts and immediately picks the next entry.
        setPlayTimeCount(cuspartData, cusResourceData, cusItemData);
        playone();
    }

    /**
     * 设置播放声音
     *
     * @param item
     */
    private void setVolume(ItemData item) {
        // The volume string is parsed as a float and used for both channels; a missing value keeps
        // the current volume and an unparsable one is logged.
        if (videoView != null) {
            String volume = item.get("volume");
            if (volume == null || TextUtils.isEmpty(volume)) {
                return;
            }
            try {
                float vol = Float.parseFloat(volume);
                videoView.setVolume(vol, vol);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Polls TimerShaftHelper every 1000 ms while not paused. It stores a timed part and posts
     * UPDATA only while partData_timing is null, so one timed part triggers a single switch.
     */
    class WatchThread extends Thread {

        private boolean isRun = true;

        private long sleepTime = 1000L;

        private boolean isPause = false;

        public WatchThread() {
        }

        public void stopThread() {
            try {
                isRun = false;
                // The interrupt wakes the thread from sleep. The resulting exception is caught in
                // run, and the loop then sees isRun false and ends.
                interrupt();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                try {
                    interrupt();
                } catch (Exception e1) {
                    ComponentLogWriter.getLogWriter().log(e1);
                }
            }
        }

        public void setPause(boolean isPause) {
            this.isPause = isPause;
        }

        public void run() {
            while (isRun) {
                try {
                    if (!isPause) {//暂停不监听定时器
                        if (timerShaftHelper != null) {
                            PartData data = timerShaftHelper.getTimingPartData();
                            if (data != null && partData_timing == null) {
                                partData_timing = data;
                                handler.sendEmptyMessage(UPDATA);
                            }
                        }
                    }
                    sleep(sleepTime);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }
}
