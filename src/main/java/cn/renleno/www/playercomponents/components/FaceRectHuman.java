/*
 * Hosts one FaceRectHumanView that fills this view and forwards the element, the lifecycle calls
 * and drawing to it. setElement builds the child, so it must run before play, pause, stop or
 * release, which call the child directly. doDraw renders the child into an offscreen bitmap and
 * copies that onto the player canvas at this view's window position.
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
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.FaceRectHumanView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class FaceRectHuman extends BaseElementView {
    FaceRectHumanView faceRectHumanView;
    private IDataProvider dataProvider;
    State state = State.NONE;

    public FaceRectHuman(Context context) {
        super(context);
    }

    /**
     * Errors while building the child are logged rather than thrown, so the child field can stay
     * null.
     */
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

    /**
     * Each call adds a new child view; the field keeps only the latest one.
     */
    private void initView(Element element) {
        try{
            dataProvider = element.getDataProvider();
        } catch (Exception e){
            e.printStackTrace();
        }

        faceRectHumanView = new FaceRectHumanView(getContext());
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        faceRectHumanView.setLayoutParams(lparams);
        addView(faceRectHumanView);

        faceRectHumanView.setElement(element);
    }

    /**
     * Reports every action as not handled.
     */
    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(View.VISIBLE);
        faceRectHumanView.play();
        faceRectHumanView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        faceRectHumanView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        faceRectHumanView.stop();
        faceRectHumanView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        try {
            faceRectHumanView.setVisibility(View.GONE);
            faceRectHumanView.release();
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * The offscreen bitmap is sized from the layout params, so a non-positive width or height
     * makes createBitmap throw, which is caught and printed. Source and destination rectangles
     * have the same size, so the copy is 1:1, and the bitmap is recycled after every frame.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            faceRectHumanView.doDraw(tempC);

            int []location = new int[2];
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
}
