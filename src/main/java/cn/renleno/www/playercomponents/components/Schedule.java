/*
 * Hosts one schedule view whose class is chosen from the element's "style" attribute, and forwards
 * play, pause, stop and release to it. setElement must run first, since it creates the view that
 * the other methods use. Drawing renders that view into an off-screen ARGB bitmap and copies it to
 * this view's window position. Every action is declined.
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
import cn.renleno.www.playercomponents.components.util.ScheduleView;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleA;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleBC;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleD;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleE;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleF;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleG;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleH;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleI;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleJ;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleK;
import cn.renleno.www.playercomponents.components.util.ScheduleViewStyleL;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class Schedule extends BaseElementView{	 
	private ScheduleView mScheduleView; 
	/**
	 * Set by play, pause and stop; doDraw paints only while the state is not STOPED.
	 */
	State state = State.NONE;

	public Schedule(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Each call builds and adds a new child view.
		initView(element);
	}
	private void initView(Element element) {
		try{
			// Style names match ignoring case. A missing or unknown style, including null, falls
			// back to styleA.
			String style = element.getElementData().get("style");
			if("styleA".equalsIgnoreCase(style)){
				mScheduleView = new ScheduleViewStyleA(getContext(),"styleA");	
			}else if ("styleB".equalsIgnoreCase(style)) {
				// styleB and styleC share one class and are told apart by the name passed in.
				mScheduleView = new ScheduleViewStyleBC(getContext(), "styleB");	
			}else if("styleC".equalsIgnoreCase(style)){
				mScheduleView = new ScheduleViewStyleBC(getContext(), "styleC");	
			}else if("styleD".equalsIgnoreCase(style)){
				mScheduleView = new ScheduleViewStyleD(getContext(),"styleD");		
			}else if ("styleE".equalsIgnoreCase(style)) {
				mScheduleView = new ScheduleViewStyleE(getContext(),"styleE");				
			}else if ("styleF".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleF(getContext(), "styleF");
			}else if ("styleG".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleG(getContext(), "styleG");
			}else if ("styleH".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleH(getContext(), "styleH");
			}else if ("styleI".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleI(getContext(), "styleI");
			}else if ("styleJ".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleJ(getContext(), "styleJ");
			}else if ("styleK".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleK(getContext(), "styleK");
			}else if ("styleL".equalsIgnoreCase(style)) {			
				mScheduleView = new ScheduleViewStyleL(getContext(), "styleL");
			}else{
				mScheduleView = new ScheduleViewStyleA(getContext(),"styleA");	
			}
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lparams.setMargins(0, 0, 0, 0);
			mScheduleView.setLayoutParams(lparams); 
			// The view is sized to fill this element and gets the element only after it is
			// attached.
			addView(mScheduleView);
			mScheduleView.setElement(element);
		}catch(Exception e){
			// Failures during creation are logged and not rethrown, so setElement still returns
			// normally.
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
		try{
			removeAllViews();
		}catch (Exception e) {
		}
		mScheduleView = null;
	}

	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(state != State.STOPED){
				ViewGroup.LayoutParams params =getLayoutParams();
				// ARGB_8888 keeps transparency in the copy, unlike the RGB_565 bitmap in
				// RealTable. The size comes from the layout params, so they must hold positive
				// pixel sizes, or createBitmap throws and the error is logged.
				Bitmap bmp = Bitmap.createBitmap(params.width,params.height,Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				mScheduleView.doScreenPrt(tempC);
				int[] location = new int[2];
				// The copy lands at this view's window coordinates. For example, a 300 by 200 view
				// at (100, 50) fills the rect from (100, 50) to (400, 250).
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				// A new bitmap is made on every doDraw call, so it is recycled right after
				// drawing.
				bmp.recycle();
			}
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
