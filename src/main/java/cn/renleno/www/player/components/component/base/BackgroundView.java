/*
 * Wraps a single BackgroundViewInnerImage that fills this frame, and forwards element, play, stop,
 * release and draw calls to it. Pausing does nothing and no actions are handled.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class BackgroundView extends BaseElementView {
    BackgroundViewInnerImage innerView;

    public BackgroundView(Context context) {
        super(context);
        // The child is added only here. release removes it and nothing in this class adds it back.
        innerView = new BackgroundViewInnerImage(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        addView(innerView, lparams);
    }

    public void setElement(Element element) {
        super.setElement(element);
        innerView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    public void pause() {
        return;
    }

    public void stop() {
        // Exceptions from hiding or stopping are swallowed, so stop always returns normally.
        try {
            this.setVisibility(View.GONE);
            innerView.stop();
        } catch (Exception ex)
        {

        }
    }

    public void release() {
        try {
            innerView.release();
        } catch (Exception e1) {
            PlayerLogWriter.getLogWriter().log(e1);
        }
        try {
            removeAllViews();
        } catch (Exception ex) {

        }
    }

    public void play() {
        this.setVisibility(View.VISIBLE);
        // Copies this view's current width and height onto the child on every play, so a size set
        // before play reaches the image. getLayoutParams must be non-null here.
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height);
        lp.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lp);
        innerView.play();
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Drawing errors are logged rather than passed to the caller.
            innerView.doDraw(canvas);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }
}
