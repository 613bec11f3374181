/*
 * Element view that holds one BackgroundViewInnerImage filling its whole area, and passes the
 * element, play, stop, release and drawing on to it. Subclasses such as AutonomousReporter add
 * their own content on top of it.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class BackgroundView extends BaseElementView {
    BackgroundViewInnerImage innerView;

    public BackgroundView(Context context) {
        super(context);
        // Made in the constructor so the inner image exists before setElement or play reaches it.
        innerView = new BackgroundViewInnerImage(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(innerView, lparams);
    }
    @Override
    public void setElement(Element ele) {
        super.setElement(ele);
        innerView.setElement(ele);
    }
    @Override
    public boolean doAction(ActionData action) {
        // A plain background takes no actions.
        return false;
    }

    public void play() {
        setVisibility(View.VISIBLE);
        // play needs this view's layout params already set, because it copies their width and
        // height onto the inner image.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(lparams);
        innerView.play();
    }

    public void pause() {

    }

    public void stop() {
        try {
            setVisibility(View.GONE);
            // Any exception from hiding or stopping is swallowed.
            innerView.stop();
        }catch (Exception e){

        }
    }

    public void release() {
        try {
            innerView.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // Failures while removing children are ignored after the inner view has been released.
            this.removeAllViews();
        } catch (Exception e) {
            
        }
    }
    @Override
    public void doDraw(Canvas canvas) {
        try {
            innerView.doDraw(canvas);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        // Returns false, while the check-in components extending it return true.
        return false;
    }
}
