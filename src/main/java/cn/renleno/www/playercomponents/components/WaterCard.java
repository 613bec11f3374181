/*
 * Wraps a WaterCardView child inside a player element, forwarding the element and the prepare,
 * play, pause, stop and release calls to it while tracking a State value. The state decides what
 * each call does. play starts the child only when the state is not already PLAYING, a "setdata"
 * action reveals the component only from NONE or PLAYING, and doDraw paints nothing once the state
 * is STOPED. doDraw copies the component's drawing cache onto a canvas the caller supplies, at the
 * component's window position.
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
import cn.renleno.www.playercomponents.components.util.WaterCardView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class WaterCard extends BaseElementView{
	private WaterCardView watercardview; //显示View
	private State state=State.NONE;  //播放状态
	
	public WaterCard(Context context) {
		super(context);
		watercardview = new WaterCardView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		watercardview.setLayoutParams(lparams);
		this.addView(watercardview);
		// The child fills the container but stays hidden until play makes it visible.
		watercardview.setVisibility(View.GONE);
	}
	/**
	 * 设置Element
	 */
	@Override
	public void setElement(Element element){
		super.setElement(element);
		watercardview.setElement(element);
	}
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(this.state != State.STOPED){
				this.getLayoutParams();
				this.setDrawingCacheEnabled(true);
				Bitmap bmp = this.getDrawingCache();
				int[] location = new int[2];
				this.getLocationInWindow(location);
				
				// The source rectangle covers the whole cached image and the destination shifts it
				// by the window offset, so a 200x80 view at (100, 40) lands on canvas rect (100,
				// 40, 300, 120).
				Rect destRect = new Rect(location[0], location[1],location[0]+this.getWidth(), location[1]+this.getHeight());
				Rect srcRect = new Rect(0, 0, this.getWidth(), this.getHeight());
				canvas.drawBitmap(bmp, srcRect,destRect, new Paint());
				bmp.recycle();
				this.setDrawingCacheEnabled(false);
			}
		}catch(Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 执行输入的命令
	 */
	@Override
	public boolean doAction(ActionData action) {
		boolean issync = false;
		if("setdata".equals(action.get("action"))){
			// Incoming data does not revive a paused or stopped component; only NONE or PLAYING
			// becomes a visible PLAYING. True is returned for every "setdata" action and false for
			// every other action.
			if(this.state== State.PLAYING || this.state== State.NONE){
				this.setVisibility(View.VISIBLE);
				this.state = State.PLAYING;
			}
			issync = true;
		}
		return issync;
	}
	/**
	 * 准备组件
	 */
	@Override
	public void prepare() {
		this.setVisibility(View.GONE);
		watercardview.prepare();
	}
	/**
	 * 播放组件
	 */
	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		//若状态不是播放状态，先播放
		if(this.state != State.PLAYING ){
			ViewGroup.LayoutParams params = this.getLayoutParams();
			
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			watercardview.setLayoutParams(lparams);
			watercardview.setVisibility(View.VISIBLE);
			
			watercardview.play();
		}
		this.state = State.PLAYING;
	}
	/**
	 * 暂停组件
	 */
	@Override
	public void pause() {
		watercardview.pause();
		this.state = State.PAUSED;
	}
	/**
	 * 停止组件
	 */
	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		watercardview.stop();
		watercardview.setVisibility(View.GONE);
		this.state = State.STOPED;
	}
	/**
	 * 释放组件
	 */
	@Override
	public void release() {
		try {
			watercardview.release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
			// If the child fails to release, the method returns here and its views stay attached.
			return;
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	/**
	 * 是否置顶
	 */
	@Override
	public boolean topMost() {
		boolean zOrderTop = false;
		try {
			String topmost = this.element.getElementData().get("topmost");
			// parseBoolean yields true only for "true" in any letter case, so a missing value
			// gives false; any exception while reading, such as an unset element, is logged and
			// also leaves false.
			zOrderTop = Boolean.parseBoolean(topmost);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}
}
