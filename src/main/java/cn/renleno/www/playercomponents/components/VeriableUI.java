/*
 * Hosts a full-size VeriableUIView that stays hidden until play() resizes it to this element's
 * layout size, shows it and starts it. pause() and stop() pass through to the child and update
 * state, which also gates logging and drawing. doDraw() renders the child into an off-screen
 * bitmap and copies it onto the given canvas at this view's window position.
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
import cn.renleno.www.playercomponents.components.util.VeriableUIView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class VeriableUI extends BaseElementView {

	VeriableUIView veriableuiView;
 

	public VeriableUI(Context context) {
		super(context);
        
		veriableuiView = new VeriableUIView(context);

		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		veriableuiView.setLayoutParams(lparams);

		this.addView(veriableuiView);

		veriableuiView.setVisibility(GONE);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// The child view gets the same element as this wrapper.
		veriableuiView.setElement(element);			
	}

	@Override
	protected void sendLog(Object... parameters) {
        // Logs only while playing, so calls made when paused or stopped are dropped.
        if(state==State.PLAYING)
		     super.sendLog(parameters);
	}
	
	@Override
	public void pause(){
		state = State.PAUSED;
		veriableuiView.pause();		
	}

	@Override
	public void stop() {
		this.setVisibility(GONE);
		veriableuiView.stop();
		veriableuiView.setVisibility(GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			veriableuiView.getHolder().getSurface().release();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
        // Only a change into PLAYING resizes and starts the child; a repeated play() just keeps
        // the wrapper visible.
        if(state!=State.PLAYING){
		// Sized from this view's own layout params, so they must be set before play().
		ViewGroup.LayoutParams params = this.getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		veriableuiView.setLayoutParams(lparams);
		veriableuiView.setVisibility(VISIBLE);
		veriableuiView.start();
         }
         state = State.PLAYING;
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	State state = State.NONE;

	@Override
	public void doDraw(Canvas canvas) {
 
		try {
			// Nothing is drawn once stopped.
			if(state==State.STOPED)
				return;
			
			ViewGroup.LayoutParams params = this.getLayoutParams();

			// RGB_565 has no alpha channel, so the capture is opaque; a zero width or height makes
			// createBitmap throw, which is logged.
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
					Bitmap.Config.RGB_565);

			Canvas tempC = new Canvas(bmp);

			veriableuiView.doScreenPrt(tempC);
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0]
					+ params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
}
