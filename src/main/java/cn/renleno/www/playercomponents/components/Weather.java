/*
 * Hosts a WeatherView child and drives it through the player lifecycle, using a State field to
 * tell a fresh start from a resume. play resumes a paused child through pause(false) and otherwise
 * sizes and starts it once. pause and stop pass through to the child, and release frees the
 * child's drawing surface before removing views. doDraw has the child paint into an offscreen
 * bitmap that is copied onto the given canvas at the component's window position, and log sending
 * is suppressed unless the state is PLAYING.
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
import cn.renleno.www.playercomponents.components.util.WeatherView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class Weather extends BaseElementView {
	WeatherView weatherView;
	State state=State.NONE;  //播放状态
	/**
	 * 描述：构造方法
	 */
	public Weather(Context context) {
		super(context);
		weatherView = new WeatherView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		weatherView.setLayoutParams(lparams);
		this.addView(weatherView);
		weatherView.setVisibility(View.GONE);
		// The child receives a back-reference to this component.
		weatherView.setWeather(this);
	}
	/**
	 * 设置Element
	 */
	@Override
	public void setElement(Element element){
		super.setElement(element);
		weatherView.setElement(element);
	}
	/**
	 * 发送日志
	 */
	@Override
	protected void sendLog(Object... parameters) {
		// Log entries are dropped while the component is paused, stopped or not yet started.
		if(this.state== State.PLAYING){
			super.sendLog(parameters);
		}
	}
	
	@Override
	public void pause() {
		this.state = State.PAUSED;
		weatherView.pause(true);
	}
	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		weatherView.stop();
		weatherView.setVisibility(View.GONE);
		this.state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			weatherView.getHolder().getSurface().release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	/**
	 * 播放组件
	 */
	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		// Resuming from PAUSED calls pause(false) instead of start, so the child is neither
		// re-laid out nor restarted; NONE or STOPED goes through the full start path.
		if(this.state == State.PAUSED){
			weatherView.pause(false);
		}else if(this.state != State.PLAYING){//若状态不是播放状态，先播放
			ViewGroup.LayoutParams params = this.getLayoutParams();
			
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			weatherView.setLayoutParams(lparams);
			weatherView.setVisibility(View.VISIBLE);
			
			weatherView.start();
		}
		this.state = State.PLAYING;
	}
	/**
	 * 执行输入的命令  未使用
	 */
	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	/**
	 * 画图到屏幕上
	 */
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(this.state != State.STOPED){
				ViewGroup.LayoutParams params = this.getLayoutParams();
				// The offscreen bitmap uses the layout width and height, so these must hold
				// concrete pixel sizes; MATCH_PARENT or WRAP_CONTENT are negative, which makes
				// createBitmap throw, and the catch logs it.
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
				Canvas tempC = new Canvas(bmp);
				weatherView.doScreenPrt(tempC);
			
				int[] location = new int[2];
				this.getLocationInWindow(location);
				
				Rect destRect = new Rect(location[0], location[1],location[0]+params.width, location[1]+params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect,destRect, new Paint());
				bmp.recycle();
			}
		}catch(Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 是否置顶
	 */
	@Override
	public boolean topMost() {
		boolean zOrderTop = false;
		try {
			String style = this.element.getElementData().get("style");
			// A missing style makes equals throw, which the catch logs, so the result stays false;
			// any style other than these three also gives false.
			if (style.equals("styleA") || style.equals("styleB")
					|| style.equals("styleD")) {
				zOrderTop = true;
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}
}
