/*
 * Shows real-time data in a full-size SummaryView child and forwards the player's lifecycle calls
 * to it. setElement applies the configured background, and doAction passes matching real-data
 * models to the child. play, pause and stop set a shared state field that doAction and doDraw both
 * check. doDraw renders the child into an off-screen bitmap and copies it onto the given canvas at
 * this view's window position, while release detaches and drops the child.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.playercomponents.components.util.SummaryView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class Summary extends BaseElementView {
    /**
     * Starts as NONE, which doAction treats like PLAYING, so data that arrives before play is
     * still passed to the child.
     */
    State state = State.NONE;
    private SummaryView summaryView;

    public Summary(Context context) {
        super(context);
        // The child fills this view with zero margins, so its drawing area equals this element's
        // area.
        summaryView = new SummaryView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        summaryView.setLayoutParams(lparams);
        addView(summaryView);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        summaryView.setElement(element);
        ElementData elementData = element.getElementData();
        String bg = elementData.get("backcolor");
        // A true "transparent" flag wins over any backcolor; a missing or non-boolean value parses
        // as false.
        boolean transparent = Boolean.parseBoolean(elementData.get("transparent"));
        if (!transparent) {
            if (!TextUtils.isEmpty(bg) && !bg.equalsIgnoreCase("null")) {
                // Worked example: backcolor "16711680" (0xFF0000) minus 0x1000000 gives -65536,
                // which is 0xFFFF0000, opaque red; a non-numeric value is logged and the
                // background stays unchanged.
                try {
                    // 配置中的颜色为RGB整数,减去0x1000000即加上不透明的alpha通道
                    setBackgroundColor(Integer.parseInt(bg) - 0x1000000);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Every setdata/realdata action returns true, even while stopped; only other actions or
        // types return false.
        boolean handled = true;
        if ((!"setdata".equals(action.get("action")))
                || (!"realdata".equals(action.get("type")))) {
            handled = false;
        } else if (state == State.PLAYING || state == State.PAUSED
                || state == State.NONE) {
            RealDataModel realDataModel = action.getRealdatamodel();
            // Only models of type 1 whose view number equals "1", ignoring case, reach the child.
            if (realDataModel != null && realDataModel.getType() == 1
                    && realDataModel.getViewnumber().equalsIgnoreCase("1")) {
                summaryView.addData(realDataModel);
            }
        }
        return handled;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        summaryView.play();
        summaryView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        summaryView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        summaryView.stop();
        summaryView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        summaryView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        // With the child set to null, no other lifecycle method should be called after release.
        summaryView = null;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // The bitmap is sized from the layout params, so both must be positive pixel
                // sizes; MATCH_PARENT (-1) makes createBitmap throw, and the catch logs it.
                // RGB_565 keeps no alpha channel.
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                        Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bmp);
                summaryView.doScreenPrt(c);
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1],
                        location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The bitmap is recycled at once because drawBitmap has already copied its pixels
                // onto the target canvas.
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
