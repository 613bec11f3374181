/*
 * Plays a list of stream URLs one after another, each for its "len" seconds, inside a full-size
 * StreamVideoView chosen in setElement. play enables the handler and posts message 0; the handler
 * runs playOne, which starts the item at index and arms a one-shot timer. When the timer fires on
 * its own thread it advances index and posts message 0 again, so item changes run through the
 * handler. onCompletion and onError also post message 0. pause and stop disable the handler and
 * cancel the timer, and stop resets index to 0.
 */
package cn.renleno.www.player.components.component.base;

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

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.OriginStreamVideo;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.player.components.component.base.util.VLCStreamVideo;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StreamVideo extends BaseElementView implements
        StreamVideoView.IVideoViewListener {

    StreamVideoView streamVideoView;
    State state = State.NONE;
    /**
     * True while a timer task is pending; it keeps playOne from scheduling a second advance.
     */
    private boolean isHasTimeTask = false;
    /**
     * Gate for handler messages; false after pause or stop, so messages queued or posted late are
     * dropped.
     */
    private boolean handlerEnabled = false;
    private Timer timer;
    /**
     * Position in the item list; playOne wraps it with a modulo.
     */
    int index;
    /**
     * URL of the item being played; doDraw reads it to grab a frame.
     */
    String currentUrl;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!handlerEnabled) {
                return;
            }
            if (msg.what == 0) {
                // A message arriving while paused only flips the state back to PLAYING and does
                // not restart the item.
                if (state == State.PAUSED) {
                    state = State.PLAYING;
                } else {
                    playOne();
                }
            }
        }
    };

    public StreamVideo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        String style = element.getElementData().get("playerType");
        // VLC playback is used only when requested and checkPlugin(2) passes; otherwise the
        // default player is built.
        if ("vlc".equalsIgnoreCase(style)
                && DataProvider.getInstance().checkPlugin(2)) {
            streamVideoView = new VLCStreamVideo(getContext(), this);
        } else {
            streamVideoView = new OriginStreamVideo(getContext(), this);
        }

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(streamVideoView, lparams);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // Only a transition into PLAYING creates a timer and posts the first message; calling play
        // while already playing just shows the view. Index is kept through pause, so the current
        // item restarts from its beginning.
        if (state != State.PLAYING) {
            handlerEnabled = true;
            timer = new Timer(true);
            isHasTimeTask = false;
            handler.sendEmptyMessage(0);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        handlerEnabled = false;
        streamVideoView.pause();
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
        setVisibility(GONE);
        streamVideoView.stopPlayback();
        if (timer != null) {
            timer.cancel();
            isHasTimeTask = false;
            timer = null;
        }
        // The next play starts again from the first item.
        index = 0;
        state = State.STOPED;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        try {
            streamVideoView.release();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {

        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Grabs the sync frame closest to the player position, converting milliseconds to
        // microseconds (2500 ms becomes 2500000). It scales that frame into this view's window
        // rectangle, and the retriever is released in finally even when the URL cannot be opened.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.currentUrl);

            Bitmap bmp = retriever.getFrameAtTime(streamVideoView.getCurrentPosition() * 1000L,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            ViewGroup.LayoutParams params = getLayoutParams();
            int x, y;
            int[] location = new int[2];
            this.getLocationInWindow(location);
            x = location[0];
            y = location[1];
            Rect destRect = new Rect(x, y, x + params.width, y + params.height);
            Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            Paint paint = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, paint);
            bmp.recycle();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    private void playOne() {
        List<ItemData> items = element.getElementData().getItems();
        // A missing or empty list reports completion with isEmpty true and schedules nothing.
        if (items == null || items.size() == 0) {
            element.onComplete(element.getElementData().get("id"), items == null || items.isEmpty());
            return;
        }
        // Wraps past the end: with 3 items, index 3 plays item 0.
        index = index % items.size();
        ItemData item = items.get(index);
        setCusPlayStatus(items, item.get("id"));
        String src = item.get("url");
        if (src != null) {
            src = src.trim();
        }
        // The previous stream is stopped even when this item has no URL; then nothing plays, but
        // the timer still advances.
        streamVideoView.stopPlayback();
        currentUrl = src;
        if (src != null) {
            streamVideoView.setVideoURI(Uri.parse(src));
            streamVideoView.start();
        }
        setVolume(item);

        String len = item.get("len");
        // "len" is in seconds: "2.5" gives 2500 ms; a missing or unparsable value keeps 5000 ms.
        int length = 5 * 1000;
        if (len != null && !TextUtils.isEmpty(len)) {
            try {
                length = (int) (Double.parseDouble(len) * 1000);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        if (state == State.PLAYING && src != null) {
            super.sendLog(ElementType.STREAMVIDEO.toString(), element.getElementData().get("id"), src, length);
        }

        // onError sets the timer to null, so a new one is created here.
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timer != null && !isHasTimeTask) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; it only updates index and posts to the handler,
                    // leaving playback calls to the handler's thread.
                    if (element == null) {
                        return;
                    }
                    // Completion is reported when the last item's time ends, but playback goes on
                    // by wrapping to the first item.
                    if (index >= element.getElementData().getItems().size() - 1) {
                        element.onComplete(element.getElementData().get("id"), element.getElementData()
                                .getItems().isEmpty());
                    }
                    // A single item keeps playing without rescheduling; isHasTimeTask stays true,
                    // so no further task is armed until play resets it.
                    if (element.getElementData().getItems().size() == 1) {
                        return;
                    }
                    index++;
                    isHasTimeTask = false;
                    handler.sendEmptyMessage(0);
                }
            }, length);
            isHasTimeTask = true;
        }
    }

    @Override
    public void onCompletion() {
        // The stream ended on its own; index is not advanced, so playOne restarts the same item
        // until the timer moves on.
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onError() {
        // The failed item is skipped at once: the pending timer is dropped, and the next index
        // plays with a fresh timer.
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
    public void onPrepared() {

    }

    private void setVolume(ItemData item) {
        if (streamVideoView == null) {
            return;
        }
        String volume = item.get("volume");
        if (volume != null && !TextUtils.isEmpty(volume)) {
            try {
                float vol = Float.parseFloat(volume);
                // The value is clamped to 0..100 and scaled to 0..1: "150" gives 1.0, "40" gives
                // 0.4.
                vol = vol > 100 ? 100 : vol;
                vol = vol < 0 ? 0 : vol;
                vol = vol / 100;
                streamVideoView.setVolume(vol, vol);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

}
