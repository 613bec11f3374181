/*
 * Wraps a GifView that fills this element and passes the element and lifecycle calls on to it. The
 * GifView stays hidden until play, which sizes it to this view and starts it only on a change into
 * PLAYING; pause and stop forward to it and record the new state. doAction accepts a fixed list of
 * action names but acts only on pause, and topMost reads the element's "topmost" flag.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.GifView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class Gif extends BaseElementView {

    /**
     * Starts as NONE; play compares it with PLAYING, and doDraw skips drawing when it is STOPED.
     */
    private State state = State.NONE;
    private GifView gifview;


    public Gif(Context context) {
        super(context);
        gifview = new GifView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        gifview.setLayoutParams(lparams);
        addView(gifview);
        // Hidden until play; setGif gives the GifView a reference back to this wrapper.
        gifview.setVisibility(GONE);
        gifview.setGif(this);

    }

    @Override
    public void setElement(Element pElement) {
        super.setElement(pElement);
        gifview.setElement(pElement);
    }

    @Override
    public void doDraw(Canvas canvas) {

        // Copies the drawing cache into the canvas at this view's window position, using its
        // measured width and height rather than the layout params: at (20, 40) with size 200x100
        // the destination rect is (20, 40, 220, 140). Exceptions are logged.
        try {
            if (state == State.STOPED) {
                return;
            }

            getLayoutParams();
            this.setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();

            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0]
                    + getWidth(), location[1] + getHeight());
            Rect srcRect = new Rect(0, 0, getWidth(), getHeight());

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // Returns true for play, ok, pause, backward, forward, previous, next, volumedown and
        // volumeup, and false for any other name; only pause changes anything.
        boolean result = false;
        if (actionData.get("action").equals("play")) {
            result = true;
        } else if (actionData.get("action").equals("ok")) {
            result = true;
        } else if (actionData.get("action").equals("pause")) {
            result = true;
            pause();
        } else if (actionData.get("action").equals("backward")) {
            result = true;
        } else if (actionData.get("action").equals("forward")) {
            result = true;
        } else if (actionData.get("action").equals("previous")) {
            result = true;
        } else if (actionData.get("action").equals("next")) {
            result = true;
        } else if (actionData.get("action").equals("volumedown")) {
            result = true;
        } else if (actionData.get("action").equals("volumeup")) {
            result = true;
        }
        return result;
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        // Resizing and starting the GifView happen only when not already PLAYING, so a play after
        // pause restarts it, while a second play in a row just keeps it visible.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            gifview.setLayoutParams(lparams);
            gifview.setVisibility(VISIBLE);
            gifview.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        gifview.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        gifview.stop();
        gifview.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // A failure in the GifView's own release is logged, so the child views are still removed;
        // errors from removeAllViews are ignored.
        try {
            gifview.release();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        // A missing or non-"true" topmost value gives false; exceptions, such as one from a
        // missing element, are logged and also give false.
        boolean zOrderTop = false;
        try {
            String topmost = element.getElementData().get("topmost");
            zOrderTop = Boolean.parseBoolean(topmost);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return zOrderTop;
    }
}
