/*
 * Shows a ward room panel as a player element, choosing a WardRoomView style from the element's
 * style value and forwarding lifecycle calls to it. setElement creates and attaches the child.
 * play, pause and stop record the state and relay to it, and release detaches it and drops the
 * reference. doDraw renders the child into an offscreen bitmap and copies it onto the given canvas
 * at this view's window position, skipping the draw while stopped.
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
import cn.renleno.www.playercomponents.components.util.WardRoomView;
import cn.renleno.www.playercomponents.components.util.WardRoomViewStyleA;
import cn.renleno.www.playercomponents.components.util.WardRoomViewStyleB;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class WardRoom extends BaseElementView {

    /**
     * Null until initView succeeds and again after release. Every lifecycle method dereferences
     * it, so calls are only valid between those two points.
     */
    private WardRoomView mWardRoomView;
    /**
     * Read by doDraw, which draws nothing once this is STOPED.
     */
    State state = State.NONE;

    public WardRoom(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        initView(element);
    }

    private void initView(Element element) {
        try {
            String style = element.getElementData().get("style");
            // Matching is case-insensitive, so styleA or STYLEA picks style A. Any other value, or
            // a missing style key, falls back to style B.
            if ("styleA".equalsIgnoreCase(style)) {
                mWardRoomView = new WardRoomViewStyleA(getContext(), "styleA");
            } else {
                mWardRoomView = new WardRoomViewStyleB(getContext(), "styleB");
            }
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lparams.setMargins(0, 0, 0, 0);
            mWardRoomView.setLayoutParams(lparams);
            addView(mWardRoomView);
            mWardRoomView.setElement(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        mWardRoomView.play();
        mWardRoomView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }


    @Override
    public void pause() {
        state = State.PAUSED;
        mWardRoomView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        mWardRoomView.stop();
        mWardRoomView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        mWardRoomView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        // Cleared after removal, so release must be the last call. A later play, pause or stop
        // would hit a null child.
        mWardRoomView = null;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Stopped elements are also GONE, so skipping the bitmap work keeps a hidden element
            // off the canvas.
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                // Layout params must hold explicit positive pixel sizes. A negative MATCH_PARENT
                // or WRAP_CONTENT makes createBitmap throw, and the exception is logged instead of
                // drawing.
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                        Bitmap.Config.ARGB_8888);

                Canvas tempC = new Canvas(bmp);

                mWardRoomView.doScreenPrt(tempC);

                // 控件在窗口中的绝对位置
                int[] location = new int[2];
                this.getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);

                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // Freed at once because a new bitmap is created on every draw.
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public boolean topMost() {
        return true;
    }
}
