/*
 * Hosts one grade view that does the actual rendering; this class builds it from element data and
 * forwards play, stop and release to it. The "style" key is read, but every value, including none,
 * creates JLGradeViewStyleA. doDraw renders the inner view through doScreenPrt into an offscreen
 * bitmap and paints that at this view's window position.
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
import cn.renleno.www.playercomponents.components.util.JLGradeViewStyleA;
import cn.renleno.www.playercomponents.components.util.JLGrageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class JLGrade extends BaseElementView {
    State state = State.NONE;
    private String style = "styleA";
    JLGrageView mJLGrageView;

    public JLGrade(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            // Any failure during setup, including in the inner view's setElement, is logged and
            // not thrown.
            super.setElement(element);
            this.setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        try {
            // If the lookup throws, style keeps its earlier value; the choice below gives the same
            // view either way.
            style = element.getElementData().get("style");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if ("styleA".equalsIgnoreCase(style)) {
            mJLGrageView = new JLGradeViewStyleA(getContext(), "styleA");
        } else {
            //TODO 其他样式暂时也使用 JLGradeViewStyleA
            mJLGrageView = new JLGradeViewStyleA(getContext(), "styleA");
        }
        // Fills this container, so the inner view takes its full size.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);

        mJLGrageView.setLayoutParams(lparams);

        this.addView(mJLGrageView);
        // The inner view is attached before it receives the element, and it gets this same
        // element, not a child.
        mJLGrageView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Every action is refused here, and none reaches the base class.
        return false;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        state = State.PLAYING;
        this.setVisibility(VISIBLE);
        // The inner view is started before it is made visible; stop below hides it after stopping
        // it.
        mJLGrageView.play();

        mJLGrageView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        this.setVisibility(GONE);
        mJLGrageView.stop();
        mJLGrageView.setVisibility(GONE);
    }

    @Override
    public void release() {
        try {
            mJLGrageView.setVisibility(GONE);
            mJLGrageView.release();
            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // The base drawing runs first, and the inner view's snapshot is then painted on top.
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Needs positive layout params sizes; on any failure the stack trace is printed and
            // nothing more is drawn.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // doScreenPrt, not draw, fills the bitmap, so the result is whatever the inner view
            // paints there.
            mJLGrageView.doScreenPrt(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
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
}
