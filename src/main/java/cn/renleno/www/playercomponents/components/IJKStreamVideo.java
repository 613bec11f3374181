/*
 * Plays the element's items as a sequence of stream URLs in an IJK video view, one item at a time.
 * play() enables the handler and posts REFRESH. The handler calls playOne, which starts the
 * current item, applies its volume and schedules a TimerTask after the item's "len" seconds. That
 * task and onError increment index and post REFRESH again, while onCompletion reposts it without
 * changing index. handlerEnabled, cleared by pause and stop, gates every step, and index, timer
 * and isHasTimeTask are shared between the timer thread and the handler.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.IJKVideoView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 流媒体视频节目
 */
public class IJKStreamVideo extends BaseElementView implements IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {

    /**
     * Message code; the handler acts on no other.
     */
    private static final int REFRESH = 0;

    IJKVideoView videoView;
    private Timer timer;
    State state = State.NONE;

    /**
     * True while a TimerTask is pending on timer, so playOne never schedules a second one; cleared
     * when the task advances or the timer is cancelled.
     */
    private boolean isHasTimeTask = false;

    /**
     * Grows past the list size; playOne wraps it with modulo.
     */
    int index;

    /**
     * While false, REFRESH messages are dropped, including those posted by a timer task that was
     * already running.
     */
    private boolean handlerEnabled = false;

    /**
     * Trimmed URL of the item last started; doDraw opens it again to grab a frame.
     */
    String currentUrl;

    public IJKStreamVideo(Context context) {
        super(context);

        videoView = new IJKVideoView(context);

        videoView.setOnCompletionListener(this);

        videoView.setOnErrorListener(this);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(videoView, lparams);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // Only a start from a non-playing state creates the timer and posts REFRESH; calling play
        // while already playing changes nothing but visibility.
        if(state != State.PLAYING){
            handlerEnabled = true;
            // pause, stop and onError cancel and null the old timer, and a cancelled Timer cannot
            // schedule again, so a fresh daemon timer is needed.
            timer = new Timer(true);
            isHasTimeTask = false;
            handler.sendEmptyMessage(REFRESH);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        handlerEnabled = false;
        videoView.pause();
        if(timer != null){
            timer.cancel();
            isHasTimeTask = false;
            timer = null;
        }
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        handlerEnabled = false;
        setVisibility(GONE);
        videoView.stopPlayback();
        if(timer != null){
            timer.cancel();
            isHasTimeTask = false;
            timer = null;
        }
        // stop rewinds to the first item; pause keeps index, so the next play reloads the same
        // item from its start.
        index = 0;
        state = State.STOPED;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        try{
            videoView.getHolder().getSurface().release();
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        }catch (Exception e){
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Opens currentUrl in a separate retriever and takes the sync frame nearest the player's
        // position, converting ms to µs (12,345 ms → 12,345,000 µs). The frame is scaled into this
        // view's window rectangle; failures are logged and the retriever is released in finally.
        MediaMetadataRetriever retriever = null;
        try{
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(currentUrl);
            Bitmap bmp = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            ViewGroup.LayoutParams params = getLayoutParams();
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        }catch (Exception ex){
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

    private void playOne() {
        List<ItemData> items = element.getElementData().getItems();
        // With no items, completion is reported and no task is scheduled, so nothing further
        // happens until another REFRESH arrives.
        if (items == null || items.size() == 0) {
            element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
            return;
        }
        // With 3 items, index 4 selects item 1.
        index %= items.size();
        ItemData item = items.get(index);
        setCusPlayStatus(items, item.get("id"));
        String src = item.get("url");
        if (src != null) {
            src = src.trim();
        }
        // With a null url the view stays stopped, but the timer is still scheduled, so the item
        // takes up its length anyway.
        videoView.stopPlayback();
        currentUrl = src;
        if (src != null) {
            videoView.setVideoURI(Uri.parse(src));
            videoView.start();
        }
        setVolume(item);
        String len = item.get("len");
        // "len" is in seconds: "2.5" → 2500 ms; missing or unparsable keeps 5000 ms.
        int length = 5000;
        if (len != null && !TextUtils.isEmpty(len)) {
            try {
                length = (int) (Double.parseDouble(len) * 1000);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        if(state == State.PLAYING) {
            super.sendLog("streamvideo", element.getElementData().get("id"), src, length);
        }
        // onError leaves timer null.
        if (timer == null)
            timer = new Timer(true);
        if (timer != null && !isHasTimeTask) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(element != null) {
                        // Runs on the timer thread. On the last index (2 of 3 items) completion is
                        // reported, then index becomes 3 and playOne wraps it to 0. With a single
                        // item nothing is posted and isHasTimeTask stays true, so this timer gets
                        // no further task.
                        if (index >= element.getElementData().getItems().size() - 1) {
                            element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
                        }
                        if(element.getElementData().getItems().size() != 1) {
                            index++;
                            isHasTimeTask = false;
                            handler.sendEmptyMessage(REFRESH);
                        }
                    }
                }
            }, length);
            isHasTimeTask = true;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
    }

    /**
     * Reposts REFRESH without moving index, so playOne restarts the same item; the pending timer
     * task is not rescheduled because isHasTimeTask is still true.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
        }
        handler.sendEmptyMessage(REFRESH);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Cancelling the timer keeps its pending task from also advancing index, so the failed
        // item is skipped exactly once.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            isHasTimeTask = false;
        }
        index++;
        handler.sendEmptyMessage(REFRESH);
        return true;
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates this
     * view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!handlerEnabled)
                return;
            switch (msg.what) {
                case REFRESH:
                    // A PAUSED state is only flipped back to PLAYING here; playOne is not called.
                    if(state == State.PAUSED){
                        state = State.PLAYING;
                    }else{
                        playOne();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void setVolume(ItemData item){
        if(videoView == null)
            return;
        // "volume" is a percentage clamped to 0–100 and scaled: "150" → 1.0, "40" → 0.4. Missing
        // or unparsable leaves the volume unchanged.
        String volume = item.get("volume");
        if(volume != null && !TextUtils.isEmpty(volume)){
            try{
                float vol = Float.parseFloat(volume);
                if (vol > 100)
                    vol = 100;
                if (vol < 0)
                    vol = 0;
                vol = vol / 100;
                videoView.setVolume(vol, vol);
            }catch (Exception e){
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }
}
