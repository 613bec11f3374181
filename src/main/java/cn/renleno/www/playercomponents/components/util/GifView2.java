/*
 * Plays the element's GIF items one after another, switching every five seconds, and reports
 * completion to the element after each full pass. play loads the first GIF or resumes the current
 * one; a handler message scheduled after each load advances through the item list using a wrapping
 * index. pause and stop cancel the pending advance, and stop also rewinds the current GIF. Both
 * stop and release tell the gif object to clear the play status of the items.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.player.components.component.base.Gif;
import cn.renleno.www.playercomponents.core.Element;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifView2 extends GifImageView {
    private final String tag = GifView2.class.getSimpleName();
    //播放下一个GIF的消息
    private final int GIFPLAYCODE = 1;
    private final static int PLAYER_NEXT = 5000;
    /**
     * Position of the next item to show; playNextGif wraps it into the list size before use and
     * increments it afterwards.
     */
    private int index;
    private Handler handler;
    private GifDrawable gifDrawable;
    private Element element;
    private Gif gif;

    public GifView2(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // Only this constructor creates the handler, so views built through the other two
        // constructors never schedule an advance.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == GIFPLAYCODE && element != null) {
                    List<ItemData> itemdatas = element.getElementData().getItems();
                    // index equals the size right after the last item was shown, so completion is
                    // reported once per pass: with 3 items it fires 5 seconds after the third GIF
                    // loads, and playback then wraps to the first. With an empty list, index 0
                    // equals size 0 and the flag passed is true.
                    if (index == itemdatas.size())
                        element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
                    // With a single item no new message is posted, so that GIF stays shown and
                    // completion is reported only once.
                    if (itemdatas.size() > 1) {
                        playNextGif();
                    }
                }
                return false;
            }
        });
    }

    public GifView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public GifView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setGif(Gif gif) {
        this.gif = gif;
    }

    public void play() {
        if (gifDrawable == null) {
            playNextGif();
        } else {
            gifDrawable.start();
            if (handler != null) {
                // Resuming restarts the full five-second wait for the current item.
                handler.sendEmptyMessageDelayed(GIFPLAYCODE, 5000);
            }
        }
    }

    private void playNextGif() {
        List<ItemData> itemdatas = element.getElementData().getItems();
        if (itemdatas.isEmpty()) {
            if (element != null)
                element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
        } else {
            // Wraps the index after a full pass, and also when the list has shrunk since the last
            // call.
            index %= itemdatas.size();
            ItemData data = itemdatas.get(index);
            if (gif != null) {
                gif.setCusPlayStatus(itemdatas, data.get("id"));
            }
            // Item src values are relative to the data provider's file prefix.
            String gifpath = element.getDataProvider().getFilePrefix() + data.get("src");
            if (gifDrawable != null) {
                // The previous drawable is recycled and detached before the next one loads, so the
                // view never draws a recycled drawable.
                gifDrawable.recycle();
                gifDrawable = null;
                setImageDrawable(null);
            }
            try {
                gifDrawable = new GifDrawable(gifpath);
                setImageDrawable(gifDrawable);
            } catch (IOException e) {
                // A file that fails to load leaves the view empty, but the advance below is still
                // scheduled and the index still moves on.
                e.printStackTrace();
            }
            if (handler != null) {
                handler.sendEmptyMessageDelayed(GIFPLAYCODE, 5000);
            }
            index = index + 1;
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeMessages(GIFPLAYCODE);
        }
        if (gifDrawable != null) {
            gifDrawable.stop();
            if (gifDrawable.getNumberOfFrames() != 0)
                gifDrawable.seekTo(0);
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        gif.clearPlayStatus(itemdatas);
    }

    public void pause() {
        if (handler != null) {
            handler.removeMessages(GIFPLAYCODE);
        }
        if (gifDrawable != null)
            gifDrawable.pause();
    }

    public void release() {
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        if (handler != null) {
            handler.removeMessages(GIFPLAYCODE);
            handler = null;
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        gif.clearPlayStatus(itemdatas);
    }
}
