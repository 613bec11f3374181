/*
 * Wraps a TimerShaftView child that fills this view, receives the element and does the real work,
 * while this class forwards the lifecycle calls and tracks state. A "setdata" action replays the
 * component when it is playing or has never started. doDraw copies this view's drawing cache onto
 * a canvas, and topMost reads the element's "topmost" flag.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.TimerShaftView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class TimerShaft extends BaseElementView {

    private TimerShaftView timerShaftview;
    private State state = State.NONE;

    public TimerShaft(Context context) {
        super(context);

        // The child starts hidden and is shown only by play.
        timerShaftview = new TimerShaftView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        timerShaftview.setLayoutParams(lparams);
        this.addView(timerShaftview);
        timerShaftview.setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element el) {
        super.setElement(el);

        timerShaftview.setElement(el);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (this.state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams params = this.getLayoutParams();
            // The cache is copied at the view's window position using its measured width and
            // height.
            this.setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + this.getWidth(), location[1] + this.getHeight());
            Rect srcRect = new Rect(0, 0, this.getWidth(), this.getHeight());
            Paint pt = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, pt);
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {
        boolean result = false;
        // "setdata" calls play only in PLAYING or NONE. From NONE this starts the child; in
        // PLAYING play only re-shows the view. While paused or stopped the action is ignored, yet
        // true is still returned.
        if ("setdata".equals(actionData.get("action"))) {
            if (state == State.PLAYING || state == State.NONE) {
                play();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void prepare() {
        // Prepare hides this view and forwards to the child without changing state.
        this.setVisibility(View.GONE);
        timerShaftview.prepare();
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The child is resized, shown and started only on the change into PLAYING; this view must
        // have layout params.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            timerShaftview.setLayoutParams(lparams);
            timerShaftview.setVisibility(View.VISIBLE);
            timerShaftview.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        timerShaftview.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        timerShaftview.stop();
        timerShaftview.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // If the child's release throws, the error is logged and the child views stay attached.
        try {
            timerShaftview.release();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        boolean zOrderTop = false;
        // A missing or non-"true" value gives false, and an exception while reading is logged and
        // also gives false.
        try {
            String topmost = element.getElementData().get("topmost");
            zOrderTop = Boolean.parseBoolean(topmost);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return zOrderTop;
    }

}
