/*
 * Wraps a ward information view built from the element, passes play and stop on to it, and paints
 * it into a frame through an offscreen bitmap. setElement must run first: it makes the background
 * transparent, builds and attaches the child, and hands it the element. play, stop, release and
 * doDraw all use that child.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.util.WardInfoView;
import cn.renleno.www.player.components.component.hospital.util.WardInfoViewStyleA;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class WardInfo extends BaseElementView {

    private String style = "styleA";

    State state = State.NONE;
    WardInfoView mWardInfoView;

    public WardInfo(Context context) {
        super(context);

    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            // Fully transparent, so only the child's content shows.
            this.setBackgroundColor(0x00000000);
            initView(element);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        try {
            // If reading throws, style keeps its previous value, initially "styleA".
            style = element.getElementData().get("style");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        if ("styleA".equalsIgnoreCase(style)) {
            mWardInfoView = new WardInfoViewStyleA(getContext(), "styleA");
        } else {
            mWardInfoView = new WardInfoViewStyleA(getContext(), "styleA");
        }


        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        mWardInfoView.setLayoutParams(lparams);

        this.addView(mWardInfoView);
        // The element goes to the child only after the child is attached to this view.
        mWardInfoView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void play() {
        state = State.PLAYING;
        this.setVisibility(View.VISIBLE);

        mWardInfoView.play();
        mWardInfoView.setVisibility(View.VISIBLE);

    }

    @Override
    public void pause() {
        // Only records the state; the child keeps running and stays visible.
        state = State.PAUSED;

    }

    @Override
    public void stop() {
        state = State.STOPED;
        // Hides both this view and the child, unlike pause.
        this.setVisibility(View.GONE);
        mWardInfoView.stop();
        mWardInfoView.setVisibility(View.GONE);
    }

    @Override
    public void release() {

        // Failures here, including a child that was never built, are logged and not thrown.
        try {
            mWardInfoView.setVisibility(View.GONE);

            mWardInfoView.release();

            this.removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // There is no state check, so the child is snapshotted whether playing, paused or stopped,
        // on top of the base drawing.
        super.doDraw(canvas);

        try {
            ViewGroup.LayoutParams lparams = getLayoutParams();
            // Sized from the layout params, which must be positive; otherwise createBitmap throws
            // and the error is only printed. Example: 200x100 at (10, 20) is drawn to
            // (10,20,210,120).
            Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // doScreenPrt renders the child into the offscreen canvas.
            mWardInfoView.doScreenPrt(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);

            Rect srcRect = new Rect(0, 0, lparams.width, lparams.height);

            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public boolean topMost() {
        return false;
    }

}
