/*
 * Hosts a single countdown view chosen from the element's "style" setting, passes "tvcountdown"
 * setdata actions to it, and mirrors the player's play, stop and release calls onto it. doDraw
 * lets the base class draw first, then renders the countdown view into an off-screen bitmap and
 * copies it to this view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.TVCountdownInsertionView;
import cn.renleno.www.playercomponents.components.util.TVCountdownInsertionViewA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class TVCountdownInsertion extends BaseElementView {
	State state = State.NONE;
	TVCountdownInsertionView tvCountdownInsertionView;
	
	private IDataProvider dataProvider;
	
	/**
	 * Replaced in initView by the element's "style" value; if that value is null, equalsIgnoreCase
	 * is false and the else branch runs.
	 */
	private String style = "styleA";//默认A类型样式

	
	public TVCountdownInsertion(Context context) {
		super(context);
	}
	

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		try {
			this.setBackgroundColor(Color.TRANSPARENT);// 背景透明
			initView(element);// 页面初始化，创建布局
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 页面初始化创建布局
	 * 
	 * @param element
	 *            元素对象
	 */
	private void initView(Element element) {
		try {
			// A failure here is ignored, leaving dataProvider null.
			dataProvider = element.getDataProvider();
		} catch (Exception e) {
		}
		try {
			style = element.getElementData().get("style");//布局类型
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		// Both branches build the style-A view, so any style value gives the same view.
		if ("styleA".equalsIgnoreCase(style)) {
			tvCountdownInsertionView = new TVCountdownInsertionViewA(getContext(),"styleA",this);//风格A
		} else {
			tvCountdownInsertionView = new TVCountdownInsertionViewA(getContext(),"styleA",this);//风格A
		}
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -1);
		lparams.setMargins(0, 0, 0, 0);
		tvCountdownInsertionView.setLayoutParams(lparams);
		addView(tvCountdownInsertionView);
		// The element is handed over after the view is added, so it is already attached.
		tvCountdownInsertionView.setElement(element);
	}
	

	@Override
	public boolean doAction(ActionData action) {
		if ("setdata".equals(action.get("action")) && "tvcountdown".equals(action.get("type"))) {
			// Returns false even when the action is passed on to the countdown view.
			tvCountdownInsertionView.doAction(action);// 把数据传过去
		}
		return false;
	}
	
	

	@Override
	public void play() {
		// There is no state check, so the countdown view's play runs on every call, even when
		// already playing.
		state = State.PLAYING;
		setVisibility(VISIBLE);
		tvCountdownInsertionView.play();//播放
		tvCountdownInsertionView.setVisibility(VISIBLE);
	}

	@Override
	public void pause() {
		// Only the state changes; the countdown view is not paused.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		state = State.STOPED;
		setVisibility(GONE);
		tvCountdownInsertionView.stop();
		tvCountdownInsertionView.setVisibility(GONE);
	}

	@Override
	public void release() {
		// If any step throws, the remaining steps are skipped and the error is logged.
		try {
			tvCountdownInsertionView.setVisibility(GONE);
			tvCountdownInsertionView.release();
			this.removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 元素刷新重绘
	 * 
	 * @param canvas
	 *            Canvas对象
	 */
	@Override
	public void doDraw(Canvas canvas) {
		// The base class draws first, then the countdown bitmap is drawn over it; ARGB_8888 keeps
		// transparent areas see-through.
		super.doDraw(canvas);
		try {
			ViewGroup.LayoutParams params = this.getLayoutParams();// 获取页面大小
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);// 创建图纸

			Canvas tempC = new Canvas(bmp);

			tvCountdownInsertionView.doDraw(tempC);// 页面重绘

			int[] location = new int[2];
			this.getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			Paint p = new Paint();
			canvas.drawBitmap(bmp, srcRect, destRect, p);
			bmp.recycle();
		} catch (Exception e) {
			// Draw failures go to the stack trace, not the component log writer.
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean topMost() {
		// Always reports topmost, whatever the element data says.
		return true;
	}


}
