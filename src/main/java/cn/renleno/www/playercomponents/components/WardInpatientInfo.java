/*
 * Shows ward inpatient information as a player element by hosting one WardInpatientInfoView child
 * that fills this element and forwarding lifecycle calls to it. setElement builds the child from
 * the element data. play, pause and stop record the state and relay to the child, and release
 * tears the child down. doDraw composites the child onto a caller-supplied canvas through an
 * offscreen bitmap placed at this view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.WardInpatientInfoView;
import cn.renleno.www.playercomponents.components.util.WardInpatientInfoViewStyleA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * 病区入院病人信息
 */
@SuppressLint("NewApi")
public class WardInpatientInfo extends BaseElementView {
    /**
     * Created in initView, and play, pause, stop, release and doDraw all dereference it, so
     * setElement must succeed before any of them is called.
     */
    private WardInpatientInfoView wardInpatientInfoView;
    /**
     * Records the last lifecycle call made on this element: PLAYING, PAUSED or STOPED.
     */
    State state = State.NONE;

    public WardInpatientInfo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        String style = element.getElementData().get("style");
        if ("styleA".equalsIgnoreCase(style)) {
            wardInpatientInfoView = new WardInpatientInfoViewStyleA(getContext(), "styleA");
        } else {
            wardInpatientInfoView = new WardInpatientInfoViewStyleA(getContext(), "styleA");
        }
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        wardInpatientInfoView.setLayoutParams(lparams);
        addView(wardInpatientInfoView);
        // The child receives the same element, so it reads its own settings from the same data
        // that the style was read from.
        wardInpatientInfoView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        wardInpatientInfoView.play();
        wardInpatientInfoView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        wardInpatientInfoView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        wardInpatientInfoView.stop();
        wardInpatientInfoView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        wardInpatientInfoView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // The base drawing runs first, and the child's bitmap is then drawn over it regardless of
        // the current state.
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // The bitmap is sized from the layout params, so width and height must be explicit
            // positive pixel sizes. A negative MATCH_PARENT or WRAP_CONTENT makes createBitmap
            // throw, the catch below absorbs it, and nothing is drawn.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                    Bitmap.Config.ARGB_8888);

            Canvas tempC = new Canvas(bmp);

            wardInpatientInfoView.doScreenPrt(tempC);

            // 控件在窗口中的绝对位置
            int[] location = new int[2];
            this.getLocationInWindow(location);

            // Source and destination are the same size, so the copy is unscaled. At window
            // location (100, 50) with params 400x300, the bitmap lands in (100, 50)-(500, 350).
            Rect destRect = new Rect(location[0], location[1], location[0]
                    + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // Recycled right after drawing because a new bitmap is built on every call.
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
