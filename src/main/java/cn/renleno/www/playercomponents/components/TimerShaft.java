/*
 * Hosts a single TimerShaftView child that fills the element and passes each lifecycle call on to
 * it. Its own state keeps a running child from being restarted. prepare and stop hide the
 * component; play shows it and starts the child only when it is not already PLAYING; a "setdata"
 * action replays it. doDraw copies the view's drawing cache onto an outside canvas at the view's
 * window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.TimerShaftView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * 计时器元件<br/>
 */
public class TimerShaft extends BaseElementView {


    private TimerShaftView timerShaftview;
    private State state = State.NONE;

    public TimerShaft(Context context) {
        super(context);
        timerShaftview = new TimerShaftView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lparams.setMargins(0, 0, 0, 0);
        timerShaftview.setLayoutParams(lparams);
        this.addView(timerShaftview);
        // The child stays hidden until play.
        timerShaftview.setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The child is given the same element, so it reads the same element data.
        timerShaftview.setElement(element);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                this.getLayoutParams();
                // The drawing cache is turned on only for this copy and turned off afterwards.
                // Source and destination use the measured width and height, placed at the view's
                // window location.
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = this.getDrawingCache();

                int[] location = new int[2];
                this.getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1], location[0] + getWidth(),
                        location[1] + this.getHeight());
                Rect srcRect = new Rect(0, 0, getWidth(), this.getHeight());

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

                bmp.recycle();
                this.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        if ("setdata".equals(action.get("action"))) {
            // Only PLAYING or NONE replays; a paused or stopped component ignores new data, yet
            // the action still counts as handled.
            if (state == State.PLAYING || state == State.NONE) {
                play();
            }

            return true;
        }
        return false;
    }

    @Override
    public void prepare() {
        this.setVisibility(View.GONE);
        timerShaftview.prepare();
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The child is laid out again and started only on the transition into PLAYING, so a
        // repeated play just keeps the component visible.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = this.getLayoutParams();

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                    params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            timerShaftview.setLayoutParams(lparams);
            timerShaftview.setVisibility(View.VISIBLE);

            timerShaftview.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pause leaves the component visible and only changes the child and the state.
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
        try {
            // If the child's release throws, the error is logged and the children are left
            // attached.
            timerShaftview.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            return;
        }

        try {
            this.removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        // Reads "topmost" from element data. A missing value parses as false, and any exception,
        // such as having no element yet, is logged and also yields false.
        boolean zOrderTop = false;
        try {
            String topmost = element.getElementData().get("topmost");
            zOrderTop = Boolean.parseBoolean(topmost);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return zOrderTop;
    }
}
