/*
 * Plays a list of local video files through a VLC-backed view as one player element, driven by
 * named actions such as play, pause, seek, skip and volume, and by the view's prepared, completion
 * and error callbacks. playOne chooses the item to play. It either steps by index or restores the
 * item and position saved in VideoLog for this element id, then starts the file and a Timer. The
 * Timer's tasks save the play position every 5 s and sample it every 2 s. The state field controls
 * what play, pause and seeking do. Volume is kept on a 0..100 scale and passed to the view as a
 * fraction.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.playercomponents.components.util.VLCStreamVideo;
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

/**
 * Implements the view listener so the VLCStreamVideo built in the constructor calls back
 * onPrepared, onCompletion and onError on this instance.
 */
public class VideoVlc extends BaseElementView implements StreamVideoView.IVideoViewListener {

    private static final String TAG = VideoVlc.class.getSimpleName();

    VLCStreamVideo videoView = null;
    /**
     * Position of the current item in the element's item list; playOne wraps values past the end
     * with modulo, and previous wraps negatives from the end.
     */
    int index = 0;
    int second = 0;
    /**
     * Volume on a 0..100 scale; every setVolume call divides it by 100 first.
     */
    Float volume = 0.0F;

    /**
     * Playback state: NONE until the first play, then PLAYING, PAUSED or STOPED; forward, backward
     * and monitorPlay act only while PLAYING.
     */
    State state = State.NONE;

    private final int timeout = 5000;// 监控时间设置
    /**
     * Period in milliseconds of the monitorPlay task scheduled by startTimer.
     */
    private final int monitortime = 2000;
    /**
     * Cleared whenever a new item is started and set by onPrepared once the view reports the item
     * ready.
     */
    boolean isUpdate = false;

    boolean resumeAble = false;

    /**
     * Item last started by playOne; updatePlayTime saves the play position under its id.
     */
    ItemData curItem = null;
    /**
     * When true, playOne steps to index instead of restoring from VideoLog, and updatePlayTime
     * skips saving; playOne clears it.
     */
    boolean isnextvideo = false;
    /**
     * True for priority-1 elements; onCompletion then stops after the last item instead of
     * looping.
     */
    private boolean isInsert = false;

    /**
     * Position saved by pause and sought to when play resumes from PAUSED.
     */
    long currentPosition = 0;
    Context mContext;

    /**
     * Reset to -10 by cancelTimer, so the first sample after a restart is compared with that value
     * rather than with a position from the previous item.
     */
    private int monitorpos = -10;
    /**
     * Count of consecutive monitor samples in which the position did not change.
     */
    private int monitorindex = 0;
    /**
     * One Timer carries both periodic tasks; cancelTimer discards it and startTimer builds a new
     * one, since a cancelled java.util.Timer accepts no more tasks.
     */
    Timer timer;
    /**
     * Full path of the file now playing, read by doDraw to grab a frame.
     */
    String currentUrl;
    /**
     * TV插播倒计时
     */
    private int tvInsertCountdown = 0;


    public VideoVlc(Context context) {
        super(context);

        mContext = context;
        videoView = new VLCStreamVideo(context, this);
        // The video view fills this element, with zero margins.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(videoView, lparams);
    }

    /**
     * 清除不存在的资源
     */
    private void clearNoExistsResource(Element element) {
        if (this.element != null) {
            List<ItemData> items = element.getElementData().getItems();
            // Removals are collected first and applied after the loop, because removing from the
            // list inside the for-each would make its iterator throw
            // ConcurrentModificationException.
            List<ItemData> deleteitems = new ArrayList<ItemData>();
            for (ItemData itemData : items) {
                String src = itemData.get("src");
                // Path is built as provider prefix plus src, the same rule playOne uses, so only
                // items whose file exists stay in the list.
                String filename = element.getDataProvider().getFilePrefix()
                        + src;
                File file = new File(filename);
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

        // Runs after super.setElement because the cleanup reads this.element.
        clearNoExistsResource(element);

        int resource = -1;
        if ((resource = this.element.getFindResource().findResourceByLayout(
                "mediacontrollerlayout")) != -1) {
        }

        // Any exception from reading the priority is swallowed and isInsert keeps its value.
        try {
            // 优先级为1时设置isInsert为true
            if (element.getElementData().getPriority() == 1) {
                isInsert = true;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;

        // Returns true only for the eight recognised action names; any other name changes nothing
        // and returns false.
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        } else if (action.get("action").equals("backward")) {
            backward();
            result = true;
        } else if (action.get("action").equals("forward")) {
            forward();
            result = true;
        } else if (action.get("action").equals("previous")) {
            previous();
            result = true;
        } else if (action.get("action").equals("next")) {
            next();
            result = true;
        } else if (action.get("action").equals("volumedown")) {
            volumedown();
            result = true;
        } else if (action.get("action").equals("volumeup")) {
            volumeup();
            result = true;
        }

        return result;
    }

    private void forward() {
        // Default step is 10000 ms.
        forward(10000);
    }

    /**
     * 快进
     */
    private void forward(int param) {
        if (state == State.PLAYING) {
            // Clamped to the duration: at 55000 ms in a 60000 ms video, 55000 + 10000 becomes
            // 60000.
            long seekto = videoView.getCurrentPosition() + param;
            if (seekto >= videoView.getDuration()) {
                seekto = videoView.getDuration();
            }
            Log.e(TAG, "forward " + seekto);
            videoView.seekTo(seekto);
        }
    }

    /**
     * 快退
     */
    private void backward() {
        if (state == State.PLAYING) {
            // Clamped at zero: at 4000 ms, 4000 - 10000 = -6000 becomes 0. The view is paused
            // around the seek and started again afterwards.
            long seekto = videoView.getCurrentPosition() - 10000;
            if (seekto <= 0) {
                seekto = 0;
            }
            videoView.pause();
            videoView.seekTo(seekto);

            videoView.start();
        }
    }

    private void volumeup() {
        // Steps of 10 capped at 100: 95 becomes 105, then 100, applied as 1.0.
        volume = volume + 10;
        volume = volume >= 100 ? 100 : volume;
        float upvolume = volume / 100;
        videoView.setVolume(upvolume, upvolume);
    }

    private void volumedown() {
        // Steps of 10 floored at 0: 5 becomes -5, then 0, applied as 0.0.
        volume = volume - 10;
        volume = volume > 0 ? volume : 0;
        float downvolume = volume / 100;
        videoView.setVolume(downvolume, downvolume);
    }

    private void next() {
        isUpdate = false;
        // Nothing happens on an empty list; index may pass the end, and playOne wraps it, for
        // example index 2 of 3 items becomes 3, then 0.
        List<ItemData> items = this.element.getElementData().getItems();
        if (items.size() > 0) {
            index++;
            isnextvideo = true;
            playOne();
        }
    }

    private void previous() {
        isUpdate = false;
        List<ItemData> items = this.element.getElementData().getItems();
        if (items.size() > 0) {
            index--;
            // Wraps below zero to the end: with 3 items, index 0 becomes -1, then 2.
            index = index < 0 ? items.size() + index : index;
            isnextvideo = true;
            playOne();
        }
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // Already PLAYING only makes the view visible. PAUSED resumes at the saved position,
        // reapplies volume and restarts the timer.
        if (state != State.PLAYING) {
            if (state == State.PAUSED) {// 如果是暂停转态
                Log.e(TAG, "play currentPosition " + currentPosition);
                videoView.start();
                videoView.seekTo(currentPosition);
                videoView.setVolume(volume / 100, volume / 100);
                startTimer();
            } else {
                // Element volume is read as "left|right" and averaged: "40|60" gives 50, applied
                // as 0.5. If one part fails to parse it counts as 0, so "40|x" gives 20.
                String volumes = (String) this.element.getDataProvider()
                        .getData("volume");
                if (volumes != null) {
                    String[] items = volumes.split("\\|");
                    if (items != null && items.length == 2) {
                        Float left = 0F;
                        Float right = 0F;
                        try {
                            left = Float.parseFloat(items[0]);
                            right = Float.parseFloat(items[1]);
                        } catch (NumberFormatException exception) {
                            ComponentLogWriter.getLogWriter().log(exception);
                        }
                        volume = (left + right) / 2;
                        videoView.setVolume(volume / 100, volume / 100);
                    }
                }
                // From NONE or STOPED, isnextvideo is normally false, so playOne may resume a
                // saved item and position from VideoLog.
                playOne();
            }
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Position is read before pausing so play can seek back to it; the timer stops so no saves
        // or samples run while paused.
        state = State.PAUSED;
        cancelTimer();
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void stop() {
        // Resets index to 0 and clears the items' play status; the next play starts through
        // playOne again.
        state = State.STOPED;
        cancelTimer();
        setVisibility(View.GONE);
        videoView.stopPlayback();
        index = 0;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        // Each teardown step has its own try, so a failure in releasing the view does not stop
        // view removal or status clearing.
        if (videoView != null) {
            try {
                cancelTimer();
                this.videoView.release();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                this.removeAllViews();
            } catch (Exception ex) {
            }
            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
        }
        isInsert = false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Draws the current frame of the playing file onto the given canvas, at this view's window
        // location and layout size, using a MediaMetadataRetriever.
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (!TextUtils.isEmpty(currentUrl)) {
                retriever.setDataSource(currentUrl);
                // getFrameAtTime takes microseconds, so the position in milliseconds is multiplied
                // by 1000: 12500 ms becomes 12500000.
                long time = this.videoView.getCurrentPosition() * 1000;
                Bitmap bmp = retriever.getFrameAtTime(time,
                        MediaMetadataRetriever.OPTION_CLOSEST);
                ViewGroup.LayoutParams params = this.getLayoutParams();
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
            // The retriever is released in finally, so it is released whether or not the frame
            // grab succeeded.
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

    private void playOne() {
        // Stops the periodic tasks of the previous item before switching.
        cancelTimer();
        try {
            isUpdate = false;
            List<ItemData> items = this.element.getElementData().getItems();
            if (items != null && items.size() != 0) {
                int seekto = 0;
                boolean isDb = false;
                // A pending step from next, previous, completion or error only wraps index into
                // range, for example 5 with 3 items becomes 2.
                if (isnextvideo) {
                    isnextvideo = false;
                    index = index % items.size();
                } else {
                    // Otherwise the item index and position saved under this element id are
                    // restored; if they are not both Integers, index is wrapped and the record
                    // deleted.
                    Map<String, Object> map = VideoLog.getVideoLog().select(
                            this.element.getElementData().get("id"));
                    if (map != null && !map.isEmpty()) {
                        try {
                            index = (Integer) map.get("curindex");
                            seekto = (Integer) map.get("currentposition");
                            isDb = true;
                        } catch (Exception ex) {
                            index = index % items.size();
                            VideoLog.getVideoLog().delete(
                                    this.element.getElementData().get("id"));
                        }
                        try {
                            String code = (String) this.element
                                    .getDataProvider().getData("playcode");

                            // With play code WM_9 on a priority-1 element, playback always
                            // restarts from the first item.
                            if ("WM_9".equals(code)
                                    && 1 == this.element.getElementData()
                                    .getPriority()) {
                                index = 0;
                            }
                        } catch (Exception exception) {
                        }
                        // A saved index beyond the list drops the record and starts that item from
                        // 0: stored 4 with 3 items gives index 1.
                        if (index > items.size() - 1) {
                            index = index % items.size();
                            seekto = 0;
                            isDb = false;
                            VideoLog.getVideoLog().delete(
                                    map.get("itemid").toString());
                        }
                    } else {
                        index = index % items.size();
                    }
                }
                ItemData item = items.get(index);
                setCusPlayStatus(items, item.get("id"));
                String src = item.get("src");
                src = this.element.getDataProvider().getFilePrefix() + src;
                File file = new File(src);
                // A missing file ends a one-item list with nothing started and the timer left
                // stopped; in a longer list onCompletion moves on to the next item.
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
                // The previous playback is stopped before the new URI is set.
                videoView.stopPlayback();
                videoView.setVideoURI(Uri.fromFile(new File(src)));
                currentUrl = src;
                try {
                    String code = (String) this.element.getDataProvider()
                            .getData("playcode");

                    // The same WM_9 priority-1 rule also discards the restored position.
                    if ("WM_9".equals(code)
                            && 1 == this.element.getElementData().getPriority()) {
                        seekto = 0;
                    }
                } catch (Exception exception) {

                }
                // The view seeks only when the position came from a VideoLog record.
                if (isDb) {
                    videoView.seekTo(seekto);
                }
                videoView.start();
                setVolume(item);
                curItem = item;
                // Records item id, element id, start offset and index, so a later restore can
                // resume this item.
                VideoLog.getVideoLog().setstatus(item.get("id"),
                        this.element.getElementData().get("id"), seekto, index);
                startTimer();
                Log.v("vtest", "onStart:" + src);
            } else {
                // An empty or null list goes straight to element completion; the flag passed is
                // true when the list is empty.
                this.element.onComplete(
                        this.element.getElementData().get("id"),
                        items.isEmpty());
            }
        } catch (Exception ex) {
            // Any failure deletes the saved record, so the next call does not try to restore the
            // same state.
            VideoLog.getVideoLog().delete(
                    this.element.getElementData().get("id"));
        }
    }

    /**
     * Runs on the Timer thread every 5 s and saves the current position in milliseconds for
     * curItem while PLAYING or NONE.
     */
    private void updatePlayTime() {
        try {
            boolean isPlayed = false;
            if (state == State.PLAYING || state == State.NONE) {
                isPlayed = true;
            }
            if (isPlayed && curItem != null && this.element != null
                    && !isnextvideo) {
                int duraction = (int) videoView.getCurrentPosition();
                VideoLog.getVideoLog().update(curItem.get("id"),
                        this.element.getElementData().get("id"), duraction,
                        index);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void onCompletion() {
        cancelTimer();
        // Element completion is reported once the last item (index at size - 1 or beyond) has
        // finished.
        if (index >= this.element.getElementData().getItems().size() - 1) {
            this.element.onComplete(
                    this.element.getElementData().get("id"),
                    this.element.getElementData().getItems().isEmpty());
        }
        // Ordinary elements loop, since playOne wraps index + 1. Priority-1 elements advance only
        // while items remain, so they stop after the last.
        if (!isInsert) {
            index = index + 1;
            isnextvideo = true;
            playOne();
        } else {
            if (index < this.element.getElementData().getItems().size() - 1) {
                index++;
                isnextvideo = true;
                playOne();
            }
        }
    }

    @Override
    public void onError() {
        cancelTimer();
        // An error is reported as completion on the last item, then playback always moves to the
        // next item, even for priority-1 elements.
        if (index >= this.element.getElementData().getItems().size() - 1) {
            this.element.onComplete(
                    this.element.getElementData().get("id"),
                    this.element.getElementData().getItems().isEmpty());
        }

        index = index + 1;
        isnextvideo = true;
        playOne();
    }

    @Override
    public void onPrepared() {
        List<ItemData> items = this.element.getElementData().getItems();
        if (items != null && items.size() != 0) {
            // Normalises index into 0..size-1, including negative values, before reading the
            // item's src.
            index = index % items.size();
            index = index < 0 ? items.size() + index : index;
            final String src = items.get(index).get("src");
            if (state == State.PLAYING) {
                // The play log is sent on a new thread only while PLAYING, keeping sendLog off the
                // callback's thread.
                new Thread() {
                    @Override
                    public void run() {
                        sendLog(
                                "video",
                                VideoVlc.this.element.getElementData().get(
                                        "id"), src);
                    }
                }.start();
            }
            isUpdate = true;
            Log.v("vtest", "onPrepared:" + src);
        }
    }

    private void setVolume(ItemData item) {
        if (videoView != null) {
            String volume = item.get("volume");
            // An item with no volume value keeps the current volume.
            if (volume != null && !TextUtils.isEmpty(volume)) {
                try {
                    float vol = Float.parseFloat(volume);
                    // Item volume is clamped to 0..100 and applied as a fraction: "150" gives 1.0
                    // and "45" gives 0.45.
                    vol = vol > 100 ? 100 : vol;
                    vol = vol < 0 ? 0 : vol;
                    vol = vol / 100;
                    // Stored back on the 0..100 scale, so volumeup and volumedown continue from
                    // the item's level.
                    this.volume = vol * 100;
                    videoView.setVolume(vol, vol);
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }
    }

    private void startTimer() {
        // Cancelling first leaves a single Timer running. Position saving starts after 5 s and
        // repeats every 5 s; sampling repeats every monitortime.
        cancelTimer();
        if (timer == null)
            timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updatePlayTime();
            }
        }, 5000, 5000);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                monitorPlay();
            }
        }, monitortime, monitortime);
    }

    private void cancelTimer() {
        try {
            // Stall sampling restarts from scratch each time the timer is cancelled.
            monitorpos = -10;
            monitorindex = 0;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                // Nulled so startTimer builds a new Timer instead of reusing the cancelled one.
                timer = null;
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * 视频监控方法
     */
    private void monitorPlay() {
        try {
            Intent intent = new Intent();
            if (state == State.PLAYING) {
                int pos = (int) videoView.getCurrentPosition();
                Log.e(TAG, "monitorPlay " + pos);
                // A changed position resets the unchanged-sample count; an equal one increases it.
                if (monitorpos != pos) {
                    monitorindex = 0;
                    monitorpos = pos;
                } else {
                    monitorindex++;
                    if (monitorindex >= timeout / monitortime) {
                    }
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    public int getTvInsertCountdown() {
        if(this.element != null) {
            List<ItemData> items = this.element.getElementData().getItems();
            // Reset before summing, so repeated calls do not accumulate.
            tvInsertCountdown = 0;//置零
            if (items != null && items.size() > 0) {
                for (ItemData data : items) {
                    String len = data.get("len");
                    if (len != null && !TextUtils.isEmpty(len)) {
                        try {
                            // Each item's "len" is seconds, converted to milliseconds: lengths 15
                            // and 30 give 45000. Values that fail to parse are logged and skipped.
                            tvInsertCountdown += Integer.parseInt(len) * 1000;
                        } catch (Exception ex) {
                            ComponentLogWriter.getLogWriter().log(ex);
                        }
                    }
                }
            }
        }
        // With no element the value from the previous call is returned, or 0 if this method has
        // never summed any items.
        return tvInsertCountdown;
    }
}
