/*
 * Wraps a ward information view and forwards setup, visibility and lifecycle to it. setElement
 * reads the style and builds the inner view; play and stop show or hide both this layout and the
 * inner view; doDraw copies the inner view onto a canvas through a bitmap.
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
import cn.renleno.www.playercomponents.components.util.WardInfoView;
import cn.renleno.www.playercomponents.components.util.WardInfoViewStyleA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WardInfo extends BaseElementView {
    private String style = "styleA";
    /**
     * Created in initView; play, stop and doDraw use it without a null check.
     */
    WardInfoView mWardInfoView;
    public WardInfo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        // Any failure during setup, including a null element, is logged and can leave the inner
        // view unbuilt.
        try{
            super.setElement(element);
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        }catch (Exception ex){
            ComponentLogWriter.getLogWriter().log(ex);
        }


    }

    private void initView(Element element) {
        try {
            // If reading the style throws, "styleA" stays.
            style = element.getElementData().get("style");
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        // Both branches build WardInfoViewStyleA with "styleA", so the style setting does not
        // change which view is made.
        if ("styleA".equalsIgnoreCase(style)) {
            mWardInfoView = new WardInfoViewStyleA(getContext(), "styleA");
        } else {
            mWardInfoView = new WardInfoViewStyleA(getContext(), "styleA");
        }
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        mWardInfoView.setLayoutParams(lparams);
        addView(mWardInfoView);
        // The element is given to the inner view after it is attached.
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
    /**
     * Recorded by play, pause and stop; nothing in this class reads it.
     */
    State state = State.NONE;
    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(VISIBLE);
        mWardInfoView.play();
        mWardInfoView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        // Changes only state; both views stay visible.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(GONE);
        mWardInfoView.stop();
        mWardInfoView.setVisibility(GONE);
    }

    @Override
    public void release() {
        // All steps share one try, so a null inner view also skips removeAllViews.
        try {
            mWardInfoView.setVisibility(GONE);
            mWardInfoView.release();
            this.removeAllViews();
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            mWardInfoView.doScreenPrt(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
