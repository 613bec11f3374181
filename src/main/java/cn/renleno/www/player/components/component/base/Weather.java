/*
 * Shows weather through a WeatherView child. The child stays hidden until the first play, which
 * sizes it to this view and starts it. Pause and resume are passed on through
 * weatherView.pause(true/false), and stop hides both views. doDraw copies the WeatherView's
 * content into an off-screen bitmap and draws it at this view's window position. Logging is
 * suppressed unless the element is playing.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.WeatherView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class Weather extends BaseElementView {
	WeatherView weatherView;
	State state = State.NONE;
	public Weather(Context context) {
		super(context);
		weatherView = new WeatherView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		weatherView.setLayoutParams(lparams);
		addView(weatherView);
		weatherView.setVisibility(View.GONE);
		weatherView.setWeather(this);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		weatherView.setElement(element);
	}

	@Override
	protected void sendLog(Object... parameters) {
		if (state == State.PLAYING) {
			super.sendLog(parameters);
		}
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		weatherView.pause(true);
	}

	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		weatherView.stop();
		weatherView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			// Releases the WeatherView's drawing surface; errors are logged and do not stop the
			// view removal below.
			weatherView.getHolder().getSurface().release();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		if (state == state.PAUSED) {
			weatherView.pause(false);
		} else if (state != state.PLAYING) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			weatherView.setLayoutParams(lparams);
			weatherView.setVisibility(View.VISIBLE);
			weatherView.start();
		}
		state = State.PLAYING;
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;// 目前还不支持
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state == State.STOPED)
				return;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
			Canvas tempC = new Canvas(bmp);
			weatherView.doScreenPrt(tempC);
			int[] location = new int[2];
			this.getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		boolean zOrderTop = false;
		try {
			element.getElementData().get("style");
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}

}
