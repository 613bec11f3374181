/*
 * Plays a list of stream URLs in turn inside a child video view: a VLC-based one or the platform
 * one, chosen from playerType. play enables a Handler and posts message 0, and each such message
 * runs playOne. playOne starts the item at index, sets its volume and schedules a timer task for
 * the item's len. The timer task, onCompletion and onError post the next message and, at the last
 * item, report completion to the element. pause and stop disable the handler and cancel the timer,
 * so later messages are dropped.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.OriginStreamVideo;
import cn.renleno.www.player.components.component.base.util.StreamVideoView;
import cn.renleno.www.playercomponents.components.util.VLCStreamVideo;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StreamVideo extends BaseElementView implements StreamVideoView.IVideoViewListener {

    /**
     * Position in the item list; playOne wraps it by the list size and stop resets it to 0.
     */
    int index;

    StreamVideoView streamVideoView;

    State state = State.NONE;

    private Timer timer;

    String currentUrl;

    /**
     * True while a timer task is pending, so repeated playOne calls schedule at most one task per
     * timer.
     */
    private boolean isHasTimeTask = false;

    /**
     * Gate for the handler; messages that arrive while it is false are ignored.
     */
    private boolean handlerEnabled = false;

    public StreamVideo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element e) {

        super.setElement(e);

        String style = e.getElementData().get("playerType");
        // The VLC view is used only when requested and the data provider reports its plugins as
        // available.
        if ("vlc".equalsIgnoreCase(style) && DataProviderUtil.getInstance().getDataProvider().checkVlcPlugins()) {
            streamVideoView = new VLCStreamVideo(this.getContext(), this);
        } else {
            streamVideoView = new OriginStreamVideo(this.getContext(), this);
        }

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(streamVideoView, lparams);

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // A second play while already playing neither restarts the item nor creates another timer.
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
        setVisibility(View.GONE);
        streamVideoView.stopPlayback();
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
            streamVideoView.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            // do nothing
        }

        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Takes a still of the current frame: position in milliseconds times 1000 gives
        // microseconds, and OPTION_CLOSEST_SYNC picks the nearest sync frame. The frame is
        // stretched over the view's window rectangle; any failure is logged and nothing is drawn.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(currentUrl);
            // 取得当前播放位置(单位为微秒)
            long time = streamVideoView.getCurrentPosition() * 1000L;
            // 取得视频某帧的图像
            Bitmap bmp = retriever.getFrameAtTime(
                    time,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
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
        // An empty or missing list reports completion at once and schedules nothing.
        if (items == null || items.size() == 0) {
            element.onComplete(element.getElementData().get("id"), items == null || items.isEmpty());
            return;
        }
        // Wraps past the end: with 3 items, an index of 3 plays item 0 again.
        index = index % items.size();

        ItemData item = items.get(index);
        setCusPlayStatus(items, item.get("id"));

        String src = item.get("url");
        if (src != null) {
            src = src.trim();
        }
        // The previous stream stops before the new one starts; a null url stops playback and sets
        // no source.
        streamVideoView.stopPlayback();
        currentUrl = src;
        if (src != null) {
            streamVideoView.setVideoURI(Uri.parse(src));
            streamVideoView.start();
        }

        setVolume(item);

        String len = item.get("len");
        // len is in seconds, with a 5000 ms default; "2.5" gives 2500 ms. A value that fails to
        // parse is logged and the default kept.
        int length = 5000;
        if (len != null && !TextUtils.isEmpty(len)) {
            try {
                length = (int) (Double.parseDouble(len) * 1000);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

        if (state == State.PLAYING) {
            super.sendLog("streamvideo", element.getElementData().get("id"), src, length);
        }

        // onError and pause null the timer, so a fresh one is made here.
        if (timer == null)
            timer = new Timer(true);

        if (timer != null) {
            if (!isHasTimeTask) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (element != null) {
                            // At the last item the element is told the list is done, and the cycle
                            // goes on from the wrapped index.
                            if (index >= element.getElementData().getItems().size() - 1) {
                                element.onComplete(element.getElementData().get("id"),
                                        element.getElementData().getItems().isEmpty());
                            }
                            // The task runs on the Timer's thread, so the next item is started by
                            // posting to the handler. With a single item there is no advance and
                            // isHasTimeTask stays true, so that stream keeps playing with no
                            // further tasks.
                            if (element.getElementData().getItems().size() != 1) {
                                index += 1;
                                isHasTimeTask = false;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }, length);
                isHasTimeTask = true;
            }
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompletion() {
        // Completion at the last item is reported. The posted message replays the current index,
        // since only the timer task and onError advance it.
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"),
                    element.getElementData().getItems().isEmpty());
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onError() {
        // Drops the timer and its pending task so the next playOne schedules a fresh one for the
        // next item.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            isHasTimeTask = false;
        }
        index += 1;
        handler.sendEmptyMessage(0);
    }

    private void setVolume(ItemData item) {
        if (streamVideoView != null) {
            String volume = item.get("volume");
            // Volume is a 0 to 100 value, clamped and scaled to 0.0 to 1.0 for both channels;
            // "150" gives 1.0 and "40" gives 0.4.
            if (volume != null && !TextUtils.isEmpty(volume)) {
                try {
                    float vol = Float.parseFloat(volume);
                    if (vol > 100) {
                        vol = 100;
                    }

                    if (vol < 0) {
                        vol = 0;
                    }
                    vol = vol / 100;
                    streamVideoView.setVolume(vol, vol);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the view. A
     * message that arrives while PAUSED only sets state back to PLAYING and starts no item.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handlerEnabled) {
                if (msg.what == 0) {
                    if (state == State.PAUSED) {
                        state = State.PLAYING;
                    } else {
                        playOne();
                    }
                }
            }
        }
    };

}
