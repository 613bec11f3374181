/*
 * Plays an element's list of video items one at a time in a single VideoView2, resuming from a
 * position saved in VideoLog when one exists. setElement drops items whose files are missing.
 * play() or doAction then reach playOne, which picks the item, starts it and records its status.
 * Completion and error handlers advance index and call playOne again, and tell the element when
 * the last item is reached. While playing, a Timer runs two tasks: one saves the position to
 * VideoLog and one detects a stalled position and nudges playback forward. The flags index, state
 * and isnextvideo are shared by these paths and decide whether playOne takes its index from the
 * log or from navigation.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.MediaController;
import cn.renleno.www.player.components.component.base.util.VideoView2;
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

@SuppressWarnings("deprecation")
public class Video2 extends BaseElementView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final int timeout = 5000;
    /**
     * Period in milliseconds of the stall monitor. With 2000, playback frozen on one position is
     * first nudged forward on the third equal reading, about four seconds after the first one.
     */
    private final int monitortime = 2000;
    VideoView2 videoView;
    MediaController mediacontroller;
    /**
     * Position in the item list. next, completion and error may push it past the end, and playOne
     * wraps it with modulo.
     */
    int index = 0;
    int second = 0;
    Context mContext;
    Timer timer;
    /**
     * Volume as a percentage from 0 to 100. It is divided by 100 whenever it is applied to the
     * view.
     */
    Float volume = 0F;
    boolean isUpdate = false;
    boolean resumeAble = false;
    ItemData curItem = null;
    String currentUrl;
    /**
     * True when index was set by navigation, completion or error. playOne then skips the VideoLog
     * lookup, and updatePlayTime skips saving while it is still set.
     */
    boolean isnextvideo = false;
    /**
     * Set for elements with priority 1. onCompletion then stops after the last item instead of
     * wrapping back to the first.
     */
    private boolean isInsert = false;
    State state = State.NONE;
    /**
     * -10 matches no real position, so the first monitor tick after a reset always records the
     * position rather than counting a repeat.
     */
    private int monitorpos = -10;
    private int monitorindex = 0;
    private int tvInsertCountdown = 0;

    public Video2(Context context) {
        super(context);
        mContext = context;
        videoView = new VideoView2(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        mediacontroller = new MediaController(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(videoView, lparams);
    }

    /**
     * Mutates the element's own item list, so every later reader of getItems sees the pruned list.
     * Items are collected first and removed afterwards, because removing inside the for-each loop
     * would throw ConcurrentModificationException.
     */
    private void clearNoExistsResource(Element element) {
        if (this.element != null) {
            List<ItemData> items = element.getElementData().getItems();
            List<ItemData> deleteitems = new ArrayList<>();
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
        clearNoExistsResource(element);
        this.element.getFindResource().findResourceByLayout(
                "mediacontrollerlayout");
        // If reading the priority throws, the exception is swallowed and isInsert stays false.
        try {
                if (element.getElementData().getPriority() == 1 ) {
                    isInsert = true;
                }
        }catch (Exception ignore)
        {

        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only the eight listed action names are handled; any other name returns false and does
        // nothing.
        boolean result = false;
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
        forward(10000);
    }

    /**
     * Acts only while playing and clamps to the duration. For example, position 55000 plus 10000
     * with duration 60000 seeks to 60000.
     */
    private void forward(int milliseconds) {
        if (state == State.PLAYING) {
            int seekto = videoView.getCurrentPosition() + milliseconds; // 每次往前移动millseconds毫秒
            if (seekto >= videoView.getDuration()) {
                seekto = videoView.getDuration();
            }
            videoView.seekTo(seekto);
        }
    }

    private void backward() {
        if (state == State.PLAYING) {
            int seekto = videoView.getCurrentPosition() - 10000; // 每次往后移动10秒
            if (seekto <= 0) {
                seekto = 0;
            }
            // Pauses before seeking and starts again afterwards, so playback continues from the
            // new point.
            videoView.pause();
            videoView.seekTo(seekto);
            videoView.start();
        }
    }

    private void volumeup() {
        // Steps of 10 percent clamped at 100. For example, 95 becomes 105, is clamped to 100 and
        // is applied as 1.0.
        volume += 10;
        volume = (volume >= 100 ? 100 : volume);
        float upvolume = volume / 100;
        videoView.setVolume(upvolume, upvolume);
    }

    private void volumedown() {
        volume -= 10;
        volume = (volume <= 0) ? 0 : volume;
        float downvolume = volume / 100;
        videoView.setVolume(downvolume, downvolume);
    }

    private void next() {
        isUpdate = false;
        List<ItemData> items = element.getElementData().getItems();
        if (items.size() > 0) {
            // index is not wrapped here. With three items, index 2 becomes 3, and playOne's modulo
            // turns it into 0.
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
            // Wraps below zero. With three items, index 0 becomes -1 and then 3 + -1 = 2, the last
            // item.
            index = (index < 0 ? items.size() + index : index);
            isnextvideo = true;
            playOne();
        }
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // PLAYING does nothing and PAUSED resumes in place. NONE or STOPED reads the provider
        // volume and loads an item through playOne.
        if (state == State.PLAYING) {
        } else if (state == State.PAUSED) {
            videoView.start();
            videoView.setVolume(volume / 100, volume / 100);
            startTimer();
        } else {
            String volumes = (String) element.getDataProvider().getData(
                    "volume");
            if (volumes != null) {
                // Expects "left|right"; the pipe is escaped because split takes a regex. The two
                // sides are averaged, so "40|60" gives 50, applied as 0.5. If right fails to
                // parse, left keeps its value: "40|x" gives 20.
                String[] items = volumes.split("\\|");
                if (items != null && items.length == 2) {
                    Float left = 0F;
                    Float right = 0F;
                    try {
                        left = Float.parseFloat(items[0]);
                        right = Float.parseFloat(items[1]);
                    } catch (NumberFormatException ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }
                    volume = (left + right) / 2;
                    videoView.setVolume(volume / 100, volume / 100);
                }
            }
            playOne();
        }
        // Set after playOne has run, so state is still NONE or STOPED while the first item is
        // loaded.
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        // With the timer cancelled, no position is saved and no stall nudge happens while paused.
        cancelTimer();
        videoView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        cancelTimer();
        this.setVisibility(View.GONE);
        videoView.stopPlayback();
        videoView.stop();
        // Resets to the first item, so the next play() after stop starts from the top unless
        // VideoLog holds a saved position.
        index = 0;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        // Each step sits in its own try, so a failure releasing the surface does not prevent
        // removing views or clearing the play status.
        if (videoView != null) {
            try {
                cancelTimer();
                videoView.getSurfaceTexture().release();
                videoView.release();
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                removeAllViews();
            } catch (Exception ignore) {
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

                // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds. For
                // example, 2500 ms becomes 2,500,000 µs.
                long time = videoView.getCurrentPosition() * 1000L;
                Bitmap bmp = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
                ViewGroup.LayoutParams params = this.getLayoutParams();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                // The destination uses this view's window location plus its layout-param width and
                // height, so the frame is drawn where the video sits on screen.
                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width,
                        location[1] + params.height);
                Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // Recycled right after drawing, because the bitmap is not kept.
                bmp.recycle();
            }
        }catch (Exception ex)
        {
            ComponentLogWriter.getLogWriter().log(ex);
        } finally {
            try {
                // Released in finally, so the retriever is freed even when setDataSource or frame
                // extraction throws.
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
        // Cancels the timer first, so tasks from the previous item cannot save positions under the
        // new item or nudge it.
        cancelTimer();
        try {
            isUpdate = false;
            List<ItemData> items = element.getElementData().getItems();
            if (items != null && items.size() != 0) {
                int seekto = 0;
                boolean isDb = false;
                // Navigation and completion take the already-set index. Otherwise the saved
                // VideoLog record for this element supplies the index and the resume position.
                if (isnextvideo) {
                    isnextvideo = false;
                    index %= items.size();
                } else {
                    Map<String, Object> map = VideoLog.getVideoLog().select(
                            element.getElementData().get("id"));
                    if (map != null && !map.isEmpty()) {
                        try {
                            index = (int) map.get("curindex");
                            seekto = (int) map.get("currentposition");
                            isDb = true;
                        } catch (Exception e) {
                            index %= items.size();
                            VideoLog.getVideoLog().delete(
                                    element.getElementData().get("id"));
                        }
                        try {
                            String code = (String) element.getDataProvider().getData("playcode");
                            // For this playcode value with priority 1, the saved index is ignored
                            // and playback starts from the first item.
                            if ("WM_9".equals(code) && 1 == element.getElementData().getPriority() ) {
                                index = 0;
                            }
                        }catch (Exception ignore)
                        {

                        }
                        // The saved index no longer fits the list, for example because items were
                        // pruned. It is wrapped, playback starts at 0 without seeking, and the
                        // record is deleted by its itemid.
                        if (index > items.size() - 1) {
                            index %= items.size();
                            seekto = 0;
                            isDb = false;
                            VideoLog.getVideoLog()
                                    .delete(map.get("itemid").toString());
                        }
                    } else {
                        index %= items.size();
                    }
                }

                ItemData item = items.get(index);
                setCusPlayStatus(items, item.get("id"));
                String src = item.get("src");
                src = element.getDataProvider().getFilePrefix() + src;
                File file = new File(src);
                // If the file is missing and it is the only item, the method returns without
                // starting the timer. With several items, it is treated as finished so the next
                // one is tried.
                if (items.size() == 1) {
                    if (!file.exists()) {
                        return;
                    }
                } else {
                    if (!file.exists()) {
                        onCompletion(null);
                        return;
                    }
                }
                // Stops the previous source before the new URI is set.
                videoView.stopPlayback();
                videoView.setVideoURI(Uri.parse(src));
                currentUrl = src;

                try {
                    String code = (String) element.getDataProvider().getData("playcode");
                    if ("WM_9".equals(code) && 1 == element.getElementData().getPriority() ) {
                        seekto = 0;
                    }
                }catch (Exception ignore)
                {

                }

                // Seeks only for a position restored from VideoLog. A navigated item always starts
                // at 0.
                if (isDb) {
                    videoView.seekTo(seekto);
                }
                videoView.start();
                // 设置volume
                setVolume(item);
                curItem = item;
                // Records the item, element, start position and index, so a later playOne without
                // navigation can resume here.
                VideoLog.getVideoLog().setstatus(
                        curItem.get("id"),
                        element.getElementData().get("id"), seekto, index);

                startTimer();
                Log.v("vtest", "onStart:" + src);
            } else {
                // For an empty list the element is told it is complete, with the emptiness flag
                // set to true.
                element.onComplete(element.getElementData().get("id"),
                        items.isEmpty());
            }
        } catch (Exception ex) {
            // Any failure while choosing or starting an item deletes the saved record, so the next
            // start does not resume into the same failure.
            VideoLog.getVideoLog().delete(element.getElementData().get("id"));
        }

    }

    /**
     * Runs on the Timer thread every 5 s. It stores the current position under the item and
     * element ids, which is what playOne later reads back to resume.
     */
    private void updatePlayTime() {
        try {
            boolean b = (state == State.PLAYING || state == State.NONE);
            if (b) {
                if (curItem != null && element != null) {
                    if (!isnextvideo) {
                        int currentPosition = videoView.getCurrentPosition();
                        VideoLog.getVideoLog().update(
                                curItem.get("id"),
                                element.getElementData().get("id"),
                                currentPosition, index);
                    }
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        cancelTimer();
        // Reaching the last item reports completion to the element. A non-insert element then
        // advances anyway: with three items, index 2 becomes 3 and playOne wraps it to 0. An
        // insert element stops on its last item.
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"), element
                    .getElementData().getItems().isEmpty());
        }
        if (!isInsert || index < element.getElementData().getItems().size() - 1) {
            index++;
            isnextvideo = true;
            playOne();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        cancelTimer();
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"), element
                    .getElementData().getItems().isEmpty());
        }
        index++;
        isnextvideo = true;
        playOne();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null && items.size() != 0) {
            // Normalizes index the same way as previous(), so it stays valid even if it was pushed
            // past either end.
            index %= items.size();
            index = (index < 0 ? items.size() + index : index);
            final String src = items.get(index).get("src");
            if (state == State.PLAYING) {
                // The playback log is sent on a separate thread and only while state is PLAYING,
                // so a prepare during the first play() call is not logged.
                new Thread() {
                    @Override
                    public void run() {
                        sendLog("video", element.getElementData().get("id"),
                                src);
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
            if (volume != null && !TextUtils.isEmpty(volume)) {
                try {
                    float vol = Float.parseFloat(volume);
                    // Item volume is 0..100, clamped and stored as a percentage, then applied as a
                    // 0..1 fraction. "150" gives 1.0, and "-5" gives 0.
                    vol = (vol > 100 ? 100 : vol);
                    vol = (vol < 0 ? 0 : vol);
                    this.volume = vol;
                    vol = vol / 100;
                    videoView.setVolume(vol, vol);
                } catch (Exception ex) {
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }
        }
    }

    private void startTimer() {
        // Any running timer is cancelled and replaced, because a cancelled Timer cannot be
        // rescheduled. This way the two tasks are never scheduled twice.
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }
        // Saves the position every 5000 ms after a first delay of 5000 ms.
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
            // Resets the stall counters, so a new timer starts counting from scratch.
            monitorpos = -10;
            monitorindex = 0;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    private void monitorPlay() {
        try {
            if (state == State.PLAYING) {
                int currentPosition = videoView.getCurrentPosition();
                // Example: readings of 8000, 8000 and 8000 give counts 0, 1 and 2, and the third
                // reading seeks 500 ms ahead. Any change in position resets the count.
                if (monitorpos == currentPosition) {
                    monitorindex += 1;
                    if (monitorindex >= 2) {
                        forward(500);
                    }
                } else {
                    monitorindex = 0;
                    monitorpos = currentPosition;
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Recomputed from zero on every call. Each item's len is taken as seconds and summed in
     * milliseconds, so "15" and "30" give 45000. Values that fail to parse are logged and skipped.
     */
    public int getTvInsertCountdown() {
        if (this.element != null) {
            List<ItemData> items = element.getElementData().getItems();
            tvInsertCountdown = 0;
            if (items != null && items.size() > 0) {
                for (ItemData data : items) {
                    String len = data.get("len");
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
