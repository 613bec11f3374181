/*
 * Hosts an OverNumberView1 child that fills this view and forwards play, pause, stop and release
 * to it, tracking a local State. It adds no default items, and doAction returns false for every
 * action. doDraw renders the child off-screen through doScreenPrt into a bitmap the size of this
 * view's layout params. It then copies that bitmap onto the supplied canvas at this view's
 * position in the window.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.OverNumberView1;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class OverNumber1 extends BaseElementView {
	private OverNumberView1 overNumberView1;
	private State state = State.NONE;

	public OverNumber1(Context context) {
		super(context);
		overNumberView1 = new OverNumberView1(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(overNumberView1, lparams);
		// Hidden until play shows it.
		overNumberView1.setVisibility(View.GONE);
	}


	@Override
	public void setElement(Element element) {
		super.setElement(element);
		overNumberView1.setElement(element);
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		// There is no state check, so each play call restarts the child, even while already
		// PLAYING.
		setVisibility(View.VISIBLE);
		overNumberView1.setVisibility(View.VISIBLE);
		overNumberView1.play();
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		overNumberView1.pause();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		overNumberView1.stop();
		overNumberView1.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			overNumberView1.release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try { removeAllViews(); } catch (Exception ex) {}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if(state != State.STOPED){
				ViewGroup.LayoutParams params = getLayoutParams();
				// Width and height come from the layout params and must be positive pixel sizes;
				// any exception from createBitmap is caught and logged below.
				final Bitmap bmp = Bitmap.createBitmap(
						params.width,
						params.height, Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				overNumberView1.doScreenPrt(tempC);
				int[] location = new int[2];
				getLocationInWindow(location);
				// For example, a window location of (100, 50) and size 300x80 give a destination
				// of (100, 50, 400, 130).
				Rect destRect = new Rect(location[0],
						location[1],
						location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				// The bitmap is recycled after each draw, so every frame allocates a new one.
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
