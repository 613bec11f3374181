/*
 * Wraps an IDCardSignView child that fills this component, and passes element data, "setdata"
 * actions and play/stop calls to it while tracking its own play state. Drawing copies this view's
 * drawing cache onto the shared canvas at the view's window position, then lets the child draw on
 * the same canvas, unless the component is stopped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.IDCardSignView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * @Description 刷卡签到组件
 */
public class IDCardSign extends BaseElementView {

    /**
     * Holds the drawing cache taken in doDraw, so release can recycle it.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;

    private IDCardSignView idCardSignView;
    private String mDeviceId;
    private String url;
    private Context context;

    public IDCardSign(final Context context) {
        super(context);
        this.context = context;
        // Runs before setElement, so the child gets whatever element the base class holds at
        // construction; setElement later passes on the real one.
        initView(element);
    }

    private void initView(Element element) {
        idCardSignView = new IDCardSignView(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        idCardSignView.setLayoutParams(lparams);
        this.addView(idCardSignView);
        idCardSignView.setElement(element);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        idCardSignView.setElement(element);
    }

    @Override
    public boolean doAction(final ActionData action) {
        // Only "setdata" is handled and reported as consumed with true; any other action returns
        // false, so the caller can route it elsewhere.
        if (action.get("action").equals("setdata"))
        {
            idCardSignView.doAction(action);
            return true;
        }
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
        idCardSignView.play();
        idCardSignView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        // Only records the state; the child keeps running and drawing goes on, since doDraw skips
        // only the STOPED state.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
        //停止签到
        idCardSignView.stop();
        idCardSignView.setVisibility(GONE);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void release() {
        super.release();

        // The child cleanup and the bitmap/view cleanup sit in separate try blocks, so a failure
        // releasing the child still lets the bitmap be recycled and the children removed.
        try {
            //释放刷卡签到
            idCardSignView.setVisibility(GONE);
            idCardSignView.release();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (this.state != State.STOPED) {

                // The cache is enabled only for this frame and disabled at the end, so each draw
                // rebuilds it from the current view contents.
                this.setDrawingCacheEnabled(true);

                bitmap = this.getDrawingCache();

                if (bitmap != null) {
                    ViewGroup.LayoutParams params = this.getLayoutParams();

                    int[] location = new int[2];
                    this.getLocationInWindow(location);

                    // The destination is sized by the layout params, not by the bitmap: a window
                    // location of (100, 50) with params of 300x200 gives (100, 50, 400, 250), and
                    // the whole cache bitmap is scaled into it.
                    Rect destRect = new Rect(
                            location[0],
                            location[1],
                            location[0] + params.width,
                            location[1] + params.height);

                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());

                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

                    // The child draws on the same canvas after the copy, so its output lands on
                    // top.
                    idCardSignView.doDraw(canvas);

                    this.setDrawingCacheEnabled(false);
                }
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
}
