/*
 * Hosts one countdown view, style B or by default style A, and relays the player's lifecycle calls
 * and data actions to it. setElement must run first, because it creates the child view that play,
 * stop, doAction and doDraw all dereference. A state field records the last lifecycle call and
 * gates which actions are forwarded. Rendering draws the child into an offscreen bitmap and copies
 * it onto the supplied canvas at this view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.CountDownView;
import cn.renleno.www.playercomponents.components.util.CountDownViewA;
import cn.renleno.www.playercomponents.components.util.CountDownViewB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class CountDown extends BaseElementView {

    CountDownView countDownView;
    private IDataProvider dataProvider;
    private String style = "styleA";

    public CountDown(Context context) {
        super(context);
    }

    /**
     * Starts as NONE, so actions that arrive before the first play are still forwarded.
     */
    State state = State.NONE;

    public void setElement(Element element) {

        super.setElement(element);
        super.setElement(element);
        try {
            super.setElement(element);
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }


    /**
     * A failure to read the data provider or the style is caught, and the child view is still
     * created.
     */
    private void initView(Element element) {
        try {
            dataProvider = element.getDataProvider();
        } catch (Exception ex) {

        }
        try {
            style = element.getElementData().get("style");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);

        }
        // equalsIgnoreCase is called on the literal, so a null style from a missing key selects
        // style A instead of throwing. The match ignores case, so "STYLEB" picks B while "styleC"
        // picks A.
        if ("styleB".equalsIgnoreCase(style))
            countDownView = new CountDownViewB(getContext(), "styleB", this);
        else
            countDownView = new CountDownViewA(getContext(), "styleA", this);
        android.widget.LinearLayout.LayoutParams lparams = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        countDownView.setLayoutParams(lparams);
        addView(countDownView);
        countDownView.setElement(element);
    }

    /**
     * Forwards only setdata actions whose type is telephonemedian, and only in NONE, PLAYING or
     * PAUSED, so a stopped countdown ignores them. Returns false in every case.
     */
    public boolean doAction(ActionData action) {
        if ("setdata".equals(action.get("action"))
                && "telephonemedian".equals(action.get("type"))) {
            if (state == State.PLAYING || state == State.PAUSED
                    || state == State.NONE)
                countDownView.doAction(action);
        }
        return false;
    }

    public void play() {
        state = State.PLAYING;
        this.setVisibility(View.VISIBLE);
        countDownView.play();
        countDownView.setVisibility(View.VISIBLE);
    }

    /**
     * Only records the state. The child is not told, and PAUSED still lets doAction forward
     * actions.
     */
    public void pause() {
        state = State.PAUSED;
    }

    public void stop() {
        state = State.STOPED;
        this.setVisibility(View.GONE);
        countDownView.stop();
        countDownView.setVisibility(View.GONE);
    }

    public void release() {
        try {
            countDownView.setVisibility(View.GONE);
            countDownView.release();
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Bitmap.createBitmap needs positive dimensions, so this works only when the layout params
     * hold explicit pixel sizes. MATCH_PARENT and WRAP_CONTENT are negative and throw, and the
     * catch just prints the trace. The destination is offset by getLocationInWindow, so the canvas
     * is treated in window coordinates. For example, a 200x100 view at (50, 80) lands in (50,
     * 80)-(250, 180).
     */
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                    Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            countDownView.doDraw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + params.width,
                    location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // Recycled right after drawing because a new bitmap is allocated on every call.
            bmp.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
