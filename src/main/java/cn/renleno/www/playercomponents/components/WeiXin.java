/*
 * Shows a full-size WeiXinView child, kept hidden until play() reveals it. A "setdata" action puts
 * three strings (wximageurl, wxstepimageurl, weixincode) into a Bundle and posts it to a Handler,
 * whose callback then hands them to the child's updataView. The state field controls this flow:
 * data is accepted only while NONE or PLAYING, and doDraw copies the drawing cache to a canvas
 * unless the element is stopped. The play, pause and stop methods forward to the child and set
 * state, and release frees the child before removing all children.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.WeiXinView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class WeiXin extends BaseElementView {
	
	private Handler handler;
	private static final int UPDATA_VIEW = 1 ;
	/**微信显示的View*/
	private WeiXinView weixinview ;
	private State       state = State.NONE;
	
	public WeiXin(Context context) {
		super(context);
		weixinview = new WeiXinView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		weixinview.setLayoutParams(lparams);
		addView(weixinview);
		weixinview.setVisibility(View.GONE);
		// Built without a Looper argument, the Handler binds to the constructing thread's Looper,
		// so updataView runs on that thread rather than on whichever thread called doAction.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == UPDATA_VIEW){
					Bundle data = msg.getData() ;
					if(data != null){
						String imageurl = data.getString("wximageurl");
						String stepimageurl = data.getString("wxstepimageurl");
						String code = data.getString("weixincode");
						if(weixinview != null){
							weixinview.updataView(imageurl,stepimageurl,code);
						}
						
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void setElement(Element element){
		super.setElement(element);
		weixinview.setElement(element);
	}

	@Override
	public void doDraw(Canvas g) {
		try {
			// The cached bitmap is drawn at the view's window position: at window point (100,50)
			// with size 300x200, the source rectangle (0,0,300,200) lands at (100,50,400,250).
			if (state != State.STOPED) {
				WeiXin.this.getLayoutParams();
				WeiXin.this.setDrawingCacheEnabled(true);
				Bitmap bmp = WeiXin.this.getDrawingCache();
				int[] pos = new int[2];
				WeiXin.this.getLocationInWindow(pos);
				Rect rtd = new Rect(pos[0], pos[1], pos[0] + this.getWidth(), pos[1] + this.getHeight());
				Rect rt = new Rect(0, 0, this.getWidth(), this.getHeight());
				g.drawBitmap(bmp, rt, rtd, new Paint());
				bmp.recycle();
				this.setDrawingCacheEnabled(false);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean handled = false;
		// 判断动作
		if ("setdata".equals(action.get("action"))) {
			// While PAUSED or STOPED, the data is dropped, yet the action is still reported as
			// handled.
			if (state == State.PLAYING || state == State.NONE) {
				this.setVisibility(View.VISIBLE);
				state = State.PLAYING;
				String imageurl = action.get("wximageurl");
				String stepimageurl = action.get("wxstepimageurl");
				String code = action.get("weixincode");
				if(handler != null)
				{
					Message msg = new Message();
					msg.what = UPDATA_VIEW;
					Bundle data = new Bundle();
					data.putString("wximageurl", imageurl);
					data.putString("wxstepimageurl", stepimageurl);
					data.putString("weixincode", code);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			handled = true;
		}
		return handled;
	}


	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		// The child is laid out and started only while it is not yet shown and playing. A repeated
		// play() just keeps the element visible.
		if (state != State.PLAYING || weixinview.getVisibility() != View.VISIBLE) {
			// The child takes the element's own layout width and height here, replacing the
			// MATCH_PARENT params set in the constructor.
			ViewGroup.LayoutParams params = this.getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			weixinview.setLayoutParams(lparams);
			weixinview.setVisibility(View.VISIBLE);
			weixinview.play();
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		weixinview.pause();
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		weixinview.stop();
		weixinview.setVisibility(View.GONE);
		state = State.STOPED;
	}
	
	@Override
	public void release() {
		try {
			weixinview.release();
			
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
			// If the child's release throws, this return skips removeAllViews.
			return;
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean topMost() {
		
		// Boolean.parseBoolean yields false for null or any text other than "true" in any case.
		// The fallback true is returned only when the lookup throws, for example when no element
		// has been set.
		try {
			String topmost = this.element.getElementData().get("topmost");
			return Boolean.parseBoolean(topmost);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return true;
	
	}
}
