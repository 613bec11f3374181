/*
 * Display-only element that hosts a ThermometerInfoView filling its area and forwards lifecycle
 * calls and data to it, with no network or door logic. setElement must run before play, pause or
 * stop, since those use the child view created there without a null check.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.ThermometerInfoView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class ThermometerInfo extends BaseElementView {

    ThermometerInfoView thermometerInfoView;

    private IDataProvider dataProvider;

    State state = State.NONE;

    public ThermometerInfo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Provider lookup failures are only printed; the child view is still created, made to fill
     * this element and given the same element.
     */
    private void initView(Element element) {

        try {
            dataProvider = element.getDataProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }

        thermometerInfoView = new ThermometerInfoView(this.getContext());
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        thermometerInfoView.setLayoutParams(lparams);
        this.addView(thermometerInfoView);
        thermometerInfoView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }


    @Override
    public void play() {

        // Visibility is set on both this element and the child, so anything hidden by stop becomes
        // visible again.
        this.state = State.PLAYING;

        setVisibility(VISIBLE);

        thermometerInfoView.play();
        thermometerInfoView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {

        this.state = State.PAUSED;

        thermometerInfoView.pause();
    }

    @Override
    public void stop() {
        this.state = State.STOPED;

        setVisibility(GONE);

        thermometerInfoView.stop();
        thermometerInfoView.setVisibility(GONE);
    }


    /**
     * Releases and removes only the child; state is not changed, and exceptions are logged instead
     * of thrown.
     */
    @Override
    public void release() {

        try {
            thermometerInfoView.setVisibility(GONE);

            thermometerInfoView.release();

            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Renders the child into an off-screen bitmap of this view's layout-param size and draws it at
     * the view's window position. Layout width and height must be positive: a MATCH_PARENT value
     * makes createBitmap throw and the catch skips drawing. The bitmap is recycled after each
     * draw.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

            Canvas tempC = new Canvas(bmp);

            thermometerInfoView.doDraw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());

            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Passes any object to the child without filtering; before setElement the child is null and
     * the data is dropped.
     */
    public void changeData(Object data) {
        if (thermometerInfoView != null) {
            thermometerInfoView.changeData(data);
        }
    }
}
