/*
 * A button with two looks, "up" and "down", that passes clicks to the base interaction handling
 * and keeps reporting completion while nobody uses it. play loads the look drawables from the
 * element's items, with drawn gradient shapes as the fallback. It then shows the button and starts
 * a daemon Timer that calls element.onComplete every timeout milliseconds. "ok" and "down" events
 * cancel that timer; "up", or "ok" while playing, starts a new one. Background changes are posted
 * to a Handler, and each down message also logs an interaction. pause and stop cancel the timer,
 * and stop also hides the button. release drops the drawables and the handler.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.OnActionlistener;
import cn.renleno.www.playercomponents.implement.BaseInterationElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FaceRecoButton  extends BaseInterationElementView  implements OnActionlistener {
    private   String tag 	     	 =  FaceRecoButton.class.getSimpleName();
    State           	state    	 =	 State.NONE;
    private   int                   width        = 0;
    private   int                   height       = 0;
    private   Drawable              up_d         = null;
    private   Drawable              down_d       = null;
    private   Handler	            handler        ;
    private   final   int           MESSAGE_SET_UP_BG        = 1;
    private   final   int           MESSAGE_SET_DOWN_BG      = 2;
    /**
     * Null while no timer runs; cancelTimer resets it to null.
     */
    private   Timer          		  timer;
    /**
     * The timer's delay and period in milliseconds: with 6000, onComplete fires at 6 s, 12 s, 18 s
     * and so on until the timer is cancelled.
     */
    private   int	                timeout        = 6000;
    public FaceRecoButton(Context context) {
        super(context);
        // Registers itself as the listener so that onAction receives this element's events.
        this.setOnActionlistener(this);
        // The Handler runs on the looper of the thread that builds the button, so callers on other
        // threads can still ask for a background change.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int	what  =	 message.what;
                switch(what){
                    case  MESSAGE_SET_UP_BG:{
                        if(up_d!=null)setBackgroundDrawable(up_d);
                    }break;
                    case  MESSAGE_SET_DOWN_BG:{
                        if(down_d!=null)setBackgroundDrawable(down_d);
                    	// Applying the down look also logs an interaction, with the element's id,
                    	// its name and 1.
                    	sendLogInteractioninfo("button", element.getElementData().get("id"), element.getElementData().get("name"), 1);
                    	/*request  log info*/
                    }break;
                }
                // Returning false lets the Handler's own handleMessage run too, and the base
                // Handler's version does nothing.
                return false;
            }
        });
        this.setVisibility(View.GONE);
    }
    /**
     * Returns the first item whose "state" matches, ignoring case ("UP" matches "up"), or null
     * when there is no match or no item list; the element must already be set.
     */
    public  ItemData   findItemData(String state_v){
        List<ItemData> items  = element.getElementData().getItems();
        if(items!=null){
            for(int i=0;i<items.size();i++){
                ItemData  data  =  items.get(i);
                String state    =  data.get("state");
                if(state!=null&&state.equalsIgnoreCase(state_v)){
                    return  data;
                }
            }
        }else{
        	return  null;
        }
        return  null;
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        if(action.get("action").equals("play")){
            String as = action.get("action");
            if(as!=null&&as.equals("change")){
                change();
            }
            result = true;
        }else if(action.get("action").equals("ok")){
        	// The timer is stopped for the click and restarted afterwards while playing. The down and up
        	// messages are queued in that order, so the handler applies them after onAction
        	// returns.
        	cancelTimer();
            if(handler!=null)handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
            onAction("click");
            if(handler!=null)handler.sendEmptyMessage(MESSAGE_SET_UP_BG);
            if(state==State.PLAYING)createTimer();
            result = true;
        }else if(action.get("action").equals("pause")){
            // pause() also cancels the timer.
            pause();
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
    public  void    change(){
    	// Only while playing; this asks for the down look, and its log entry, without restoring
    	// the up look.
    	if(state==State.PLAYING){
 			handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
 		}
    }
    @Override
    public boolean onAction(String event) {
    	// Every event is ignored and returns false unless the button is playing.
    	if(state!=State.PLAYING)return  false;
        boolean  result  = false;
        if("click".equals(event)){
        	// Clicks are handled by the base class's handle.
        	result       =  super.handle(event);
        }else if("down".equals(event)){
        	// While the button is held down the timer is stopped, so no completion fires; "up"
        	// restores the look and starts a new timer.
        	handler.sendEmptyMessage(MESSAGE_SET_DOWN_BG);
        	cancelTimer();
        	result = true;
        }else if("up".equals(event)){
            handler.sendEmptyMessage(MESSAGE_SET_UP_BG);
            createTimer();
        	result = true;
        }
        return  result;
    }
    private  void setDefaultBackgroud(){
        // Both shapes read getWidth and getHeight when drawn, so they follow the current size: a 2
        // px rounded outline, then a vertical gradient fill inset by 2 px. The up shape fades from
        // white to grey and the down shape from white to a blue tint.
        ShapeDrawable  up_sd = new ShapeDrawable(new Shape(){
            @Override
            public void draw(Canvas canvas, Paint paint) {
                if(paint==null)paint  =  new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),5,5, paint);
                LinearGradient  lg  =  new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);
                Paint  paint1       =  new  Paint();
                paint1.setStyle(Paint.Style.FILL);
                paint1.setShader(lg);
                canvas.drawRoundRect(new RectF(2,2,getWidth()-2, getHeight()-2),3,3, paint1);
            }
        });
        up_d  =  up_sd;
        ShapeDrawable  down_sd = new ShapeDrawable(new Shape(){
            @Override
            public void draw(Canvas canvas, Paint paint) {
                if(paint==null)paint  =  new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),5,5, paint);
                LinearGradient  lg  =  new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(172, 220, 247), Shader.TileMode.CLAMP);
                Paint  paint1       =  new  Paint();
                paint1.setStyle(Paint.Style.FILL);
                paint1.setShader(lg);
                canvas.drawRoundRect(new RectF(2,2,getWidth()-2, getHeight()-2),3,3, paint1);
            }
        });
        down_d   	 = down_sd;
    }
    private void  initD(){
        // Without an element or a data provider nothing is loaded, so the drawables stay as they
        // were, which is null before the first successful call.
        if(element == null||element.getDataProvider()==null)return;
        setDefaultBackgroud();
        // width and height also size the rectangles in doDraw.
        width =  getLayoutParams().width;
        height=  getLayoutParams().height;
        ItemData   item  = findItemData("up");
        if(item!=null){
            String    src  = item.get("src");
            String    url  = element.getDataProvider().getFilePrefix()+src;
            Bitmap    bmp  = null;
            // A loaded up image replaces both looks; the down look changes only if a "down" item
            // loads a bitmap. The down item is looked up only when an up item exists.
            if(src!=null&&!src.equals("")){
                bmp        =  element.getDataProvider().getBitmap(url,width , height);
                if(bmp!=null){
                    up_d   =  new BitmapDrawable(bmp);
                    down_d =  up_d;
                }
            }
            item        =  findItemData("down");
            if(item!=null){
                src        = item.get("src");
                url        = element.getDataProvider().getFilePrefix()+src;
                if(src!=null&&!src.equals("")){
                    bmp    =  element.getDataProvider().getBitmap(url, width ,height);
                    if(bmp!=null){
                        down_d = new BitmapDrawable(bmp);
                    }
                }
            }
        }
    }
    private void   cancelTimer(){
    	if(timer!=null){
    		timer.cancel();
        	// purge drops the cancelled tasks, and the null lets createTimer build a new timer.
        	timer.purge();
    		timer  = null;
    	}
    }
	@Override
	public void pause() {
		cancelTimer();
		state    =  State.PAUSED;
	}
	@Override
	public void stop() {
		cancelTimer();
		this.setVisibility(View.GONE);
		state =  State.STOPED;
	}
	@Override
	public void release() {
		down_d          = null;
		up_d            = null;
		// From here the handler is null; the "ok" branch of doAction checks for null before
		// sending to it.
		handler         = null;
		setVisibility(View.GONE);
		try{
		   removeAllViews();
		}catch(Exception e){
		}
		System.gc();
	}
	public  void    createTimer(){
		// Timer(true) runs its task on a daemon thread, not on the handler's thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(element!=null){
					// Each period reports the element's id with false, until the timer is
					// cancelled.
					element.onComplete(element.getElementData().get("id"), false);
				}
			}
		}, timeout,timeout);
	}
	@Override
	public void play() {
		// Only the first play after another state loads the looks and starts the timer; a repeated
		// play just sets the state.
		if(state!=State.PLAYING){
			initD();
			setVisibility(View.VISIBLE);
			if(up_d!=null)setBackgroundDrawable(up_d);
			createTimer();
		}
		state    =  State.PLAYING;
	}
	@Override
	public boolean topMost() {
		return true;
	}
	@Override
	public void  doDraw(final Canvas  canvas){
		try{
			if(state!=State.STOPED){
				ViewGroup.LayoutParams  params  =  getLayoutParams();
				setDrawingCacheEnabled(true);
				Bitmap bmp 					    =  getDrawingCache();
				int[] location 					=  new  int[2];
				getLocationInWindow(location);
				// width and height come from initD, so before the first play both are 0 and the
				// rectangles are empty.
				Rect   destRect  				=  new  Rect(location[0],location[1],location[0]+width,location[1]+height);
				Rect   srcRect   				=  new  Rect(0,0,width,height);
				canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
				bmp.recycle();
				setDrawingCacheEnabled(false);
			}
		}catch(Exception  e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
}
