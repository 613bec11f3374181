/*
 * Wraps one full-size ImageView, centred and filling the view, that getTextView exposes;
 * setElement builds it and binds no data. play, pause and stop only track the state and
 * visibility. doDraw renders just that image view into an offscreen bitmap and copies it to the
 * view's window position on the supplied canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class Network extends BaseElementView {

    State state = State.NONE;
    private ImageView textView;
    private Context context;

    public Network(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        textView = new ImageView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lparams);
        addView(textView);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public ImageView getTextView() {
        return textView;
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The parent releases first, then the children are removed and any error is logged.
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Rendering is skipped once the view is stopped.
            if (state != State.STOPED) {
                ViewGroup.LayoutParams lp = this.getLayoutParams();

                // The bitmap is sized from the layout params, so non-positive sizes throw and are
                // logged. Only the image view is drawn, so the view's own background is not
                // copied.
                Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);//ARGB_8888
                Canvas tempC = new Canvas(bmp);
                // textView is null until setElement runs; the resulting exception is caught and
                // logged.
                textView.draw(tempC);

                int[] l = new int[2];
                this.getLocationInWindow(l);

                Rect destRect = new Rect(l[0], l[1],
                        l[0] + lp.width,
                        l[1] + lp.height);
                Rect srcRect = new Rect(0, 0, lp.width,
                        lp.height);

                Paint p1 = new Paint();
                canvas.drawBitmap(bmp, srcRect, destRect, p1);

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
