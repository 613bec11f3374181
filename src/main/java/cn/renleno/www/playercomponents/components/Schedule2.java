/*
 * Hosts a Schedule2ViewStyleA child, built whatever the "style" attribute says, and forwards play,
 * pause, stop and release to it. setElement has to run before the lifecycle methods, because it
 * creates the child they use. Drawing renders the child into an off-screen ARGB bitmap and copies
 * it to this view's window position; every action is declined.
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
import cn.renleno.www.playercomponents.components.util.Schedule2View;
import cn.renleno.www.playercomponents.components.util.Schedule2ViewStyleA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class Schedule2 extends BaseElementView {
	private Schedule2View mScheduleView;
	State state = State.NONE;

	public Schedule2(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		initView(element);
	}

	private void initView(Element element) {
		try {
			String style = element.getElementData().get("style");
			// Both branches pick the same class, so every style, including a missing one, gets
			// styleA.
			if ("styleA".equalsIgnoreCase(style)) {
				mScheduleView = new Schedule2ViewStyleA(getContext(), "styleA");
			} else {
				mScheduleView = new Schedule2ViewStyleA(getContext(), "styleA");
			}
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lparams.setMargins(0, 0, 0, 0);
			mScheduleView.setLayoutParams(lparams);
			addView(mScheduleView);
			mScheduleView.setElement(element);
		} catch (Exception e) {
			// Errors during creation are only logged, so setElement still returns normally.
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		mScheduleView.play();
		mScheduleView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		mScheduleView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		setVisibility(View.GONE);
		mScheduleView.stop();
		mScheduleView.setVisibility(View.GONE);
	}

	@Override
	public void release() {
		mScheduleView.release();
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		mScheduleView = null;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = getLayoutParams();
				// The size comes from the layout params, which need positive pixel values.
				// Otherwise createBitmap throws and the error is logged below.
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
						Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				mScheduleView.doScreenPrt(tempC);
				int[] location = new int[2];
				getLocationInWindow(location);
				// For example, a 300 by 200 view at window position (100, 50) is drawn into the
				// rect from (100, 50) to (400, 250).
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				// A new bitmap is made on each doDraw call and recycled right after drawing.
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
