/*
 * Transparent element that holds a single ImageView, created in setElement and handed out through
 * getTextView so other code can fill it. play and stop only toggle visibility and record state,
 * and doAction defers to the base class. doDraw renders the ImageView into an offscreen ARGB
 * bitmap of the layout size and copies it to the canvas at this view's window position.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class Network extends BaseElementView {

    State state = State.NONE;

    private ImageView textView;

    /**
     * Kept because the ImageView is built in setElement, not in the constructor.
     */
    private Context context = null;

    public Network(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setElement(Element pElement) {
        // Each call adds another ImageView, and the field keeps only the newest one.
        super.setElement(pElement);
        textView = new ImageView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER;
        textView.setLayoutParams(lparams);
        addView(textView);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns null until setElement has run.
     */
    public ImageView getTextView() {
        return textView;
    }

    @Override
    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            // A fresh bitmap is made on each draw at 4 bytes per pixel, so 300x80 takes 96,000
            // bytes. Layout params of MATCH_PARENT (-1) make createBitmap throw, and the exception
            // is logged.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);

            // Only the ImageView is drawn, not this frame's own background.
            textView.draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0]
                    + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
