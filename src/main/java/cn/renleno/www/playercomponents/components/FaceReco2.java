/*
 * Hosts a FaceRecoView2 that fills this element and drives it through the element's life cycle.
 * The constructor adds the child hidden. play sizes the child to this view's layout params, shows
 * it and starts it, but only when not already playing. pause and stop forward the call and hide
 * the child, and release forwards release before dropping the children. Unless stopped, doDraw
 * copies this view's drawing cache into a canvas passed in by the caller. doAction accepts a fixed
 * set of commands, and topMost reads the element's "topmost" flag.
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
import cn.renleno.www.playercomponents.components.util.FaceRecoView2;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class FaceReco2 extends  BaseElementView {
    private  FaceRecoView2   facerecoview2            = null;
    private State      state       = State.NONE;

    public FaceReco2(Context context) {
        super(context);
        // The child fills this element and stays hidden until play.
        facerecoview2 = new  FaceRecoView2(context);
        FrameLayout.LayoutParams lparams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
               FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        facerecoview2.setLayoutParams(lparams);
        this.addView(facerecoview2);
        facerecoview2.setVisibility(View.GONE);
    }
    @Override
    public void setElement(Element element){
        super.setElement(element);
        // The inner view gets the same element, so both read the same element data.
        facerecoview2.setElement(element);
    }

    @Override
    public void doDraw(final Canvas canvas) {
        try{
            if(state!=State.STOPED){
                ViewGroup.LayoutParams params  =  this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                getLocationInWindow(location);
                // Both rectangles use the view's current size, so the cache is copied at 1:1 to
                // its window position; a 400x300 view at (50,80) fills Rect(50,80,450,380).
                Rect   destRect  =  new Rect(location[0],location[1],location[0]+this.getWidth(),location[1]+this.getHeight());
                Rect   srcRect   =  new Rect(0,0,this.getWidth(),this.getHeight());
                canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
                bmp.recycle();
                this.setDrawingCacheEnabled(false);
            }
        }catch(Exception  e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        // play, ok, pause, backward, forward, previous, next, volumedown and volumeup all return
        // true without any effect here; any other command returns false.
        if(action.get("action").equals("play")){
            result = true;
        }else if(action.get("action").equals("ok")){
            result = true;
        }else if(action.get("action").equals("pause")){
            result = true;
        }else if(action.get("action").equals("backward")){
            result = true;
        }else if(action.get("action").equals("forward")){
            result = true;
        }else if(action.get("action").equals("previous")){
            result = true;
        }else if(action.get("action").equals("next")){
            result = true;
        }else if(action.get("action").equals("volumedown")){
            result = true;
        }else if(action.get("action").equals("volumeup")){
            result = true;
        }
        return result;
    }
	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// A repeated play only re-shows this view and does not restart the recognizer.
		if(state!=State.PLAYING){
		  ViewGroup.LayoutParams params  =  this.getLayoutParams();
          // The child takes this view's layout width and height, so it matches the element's size.
          FrameLayout.LayoutParams lparams =  new FrameLayout.LayoutParams(params.width, params.height);
          lparams.setMargins(0, 0, 0, 0);
          facerecoview2.setLayoutParams(lparams);
		  facerecoview2.setVisibility(View.VISIBLE);
		  facerecoview2.play();
        }
		state = State.PLAYING;
	}
	@Override
	public void pause() {
		 facerecoview2.pause();
		 facerecoview2.setVisibility(View.GONE);
		 state = State.PAUSED;
	}
    @Override
    public void stop() {
       	setVisibility(View.GONE);
       	facerecoview2.stop();
       	facerecoview2.setVisibility(View.GONE);
       	state = State.STOPED;
    }

	@Override
	public void release() {
		try{
			// A failure in the inner release is logged so that removeAllViews still runs.
			facerecoview2.release();
		}catch(Exception  e){
			ComponentLogWriter.getLogWriter().log(e);
		}
		try{
			removeAllViews();
		}catch(Exception  e){}
	}
	@Override
	public boolean topMost() {
		// Stays false when "topmost" cannot be read; Boolean.parseBoolean gives true only for
		// "true" in any case, and false for null.
		boolean  zOrderTop             =  false;
		try{
			String topmost            =  element.getElementData().get("topmost");
			 zOrderTop                =  Boolean.parseBoolean(topmost);
		}catch(Exception  e){
			ComponentLogWriter.getLogWriter().log(e);
		}
		return zOrderTop;
	}
}
