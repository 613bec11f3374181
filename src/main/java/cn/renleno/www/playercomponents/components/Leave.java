/*
 * Wraps a LeaveView child that fills this component. setElement builds the child, and
 * "telephonemedian" setdata actions, play/stop, logon and logout are passed to it while this class
 * tracks play state. Drawing renders the child into an offscreen bitmap the size of the layout
 * params and copies it to this view's window position on the shared canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.LeaveView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * Leave
 */
public class Leave extends BaseElementView implements BasePersonalInfo {

    private IDataProvider dataProvider;
    LeaveView leaveView;
    State state = State.NONE;

    public Leave(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            // The transparent background lets whatever lies under this component show through the
            // areas the child leaves empty.
            this.setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    private void initView(Element element) {
        try {
            // A missing data provider is ignored; the child still receives the element.
            dataProvider = element.getDataProvider();
        } catch (Exception ex) {

        }

        leaveView = new LeaveView(getContext(), this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        leaveView.setLayoutParams(lparams);
        this.addView(leaveView);
        leaveView.setElement(element);
    }

    @Override
    public boolean doAction(final ActionData action) {
        // The constants come first in equals, so a missing "action" or "type" key yields false
        // instead of throwing.
        if (
                "setdata".equals(action.get("action")) &&
                        "telephonemedian".equals(action.get("type"))) {
            // Passed on in every state except STOPED; the return stays false either way, so the
            // action is never reported as consumed.
            if (state == State.PLAYING || state == State.PAUSED || state == State.NONE) {
                leaveView.doAction(action);
            }
        }
        return false;
    }


    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(VISIBLE);
        leaveView.play();
        leaveView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(GONE);
        leaveView.stop();
        leaveView.setVisibility(GONE);
    }

    @Override
    public void release() {
        try {
            leaveView.setVisibility(GONE);
            leaveView.release();
            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        super.doDraw(canvas);

        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // The layout params must hold positive pixel sizes; MATCH_PARENT and WRAP_CONTENT are
            // negative and make createBitmap throw, which is caught and printed, skipping the
            // frame.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            leaveView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            // Source and destination are the same size, so the child is copied without scaling:
            // params of 200x100 at (10, 20) fill (10, 20, 210, 120).
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // The temporary bitmap is recycled every frame, once its pixels have been drawn.
            bmp.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void logon(String keyValue) {
        leaveView.logon(keyValue);
    }

    @Override
    public void logout() {
        leaveView.logout();
    }
}
