/*
 * Wraps a transparent surface that paints an element's background image and fits it into the
 * element-view lifecycle. setElement hands the element to the inner view. play shows the wrapper,
 * sizes the inner view to the wrapper's own width and height, and asks it to load and draw the
 * background. stop hides the wrapper and ends drawing. doDraw forwards to the inner view, and
 * release frees the surface and drops the children.
 */
package cn.renleno.www.playercomponents.surfacelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class GroundSurface extends BaseElementView {

	private GroundSurfaceViewInner innerView;
	
	public GroundSurface(Context context) {
		super(context);
		
		innerView = new GroundSurfaceViewInner(context);
		
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		// The inner view first fills the wrapper with zero margins; play later replaces these
		// params with the wrapper's exact width and height.
		addView(innerView, lparams);
	}
	
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		innerView.setElement(element);
	}

	@Override
	public boolean doAction(ActionData action) {
		// Handles no action and always returns false.
		return false;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
	
		//调整背景的位置，确保背景动画填满
		ViewGroup.LayoutParams params = getLayoutParams();

		// Reads the wrapper's own layout params, so play needs this view to have them already, or
		// params.width throws a NullPointerException.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(lparams);
		
		innerView.play();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		innerView.stop();
	}
	
	@Override
	public void release() {
		try {
			// Releases the surface first and logs any failure, then removes the children while
			// ignoring failures, so a removal error does not propagate out of release.
			innerView.getHolder().getSurface().release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		try {
			removeAllViews();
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
		return false;
	}

}
