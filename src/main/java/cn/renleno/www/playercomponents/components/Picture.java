/*
 * Shows a slideshow of the element's item images, one at a time, each for its "len" seconds. A
 * java.util.Timer thread only posts message 0 to a Handler, and that Handler runs playOne on its
 * own looper thread. pause and stop end the cycle by clearing handlerEnabled, cancelling the timer
 * and removing queued messages. index survives pause, so play continues with the next image, while
 * stop resets it to the first.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.ImageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Picture extends BaseElementView{
	private ImageView imageView;
	State state = State.NONE;
	int index = 0;
	Timer timer = null;
	/**
	 * Checked by the handler, so a message already queued when pause or stop runs is ignored.
	 */
	private boolean handlerEnabled = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this view.
	 */
	Handler handler = new Handler() {  
	    @Override
	    public void handleMessage(Message msg) {   
	        if (!handlerEnabled){
	        	return;
	        }
	        switch (msg.what) {
	        case 0:
	        	playOne();
	            break;
	        }  
	    }  
	};  
	
	public Picture(Context context) {
		super(context);
		imageView = new ImageView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(imageView, lparams);
	}

	@Override
	public void setElement(Element element){
		super.setElement(element);
		imageView.setElement(element);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		
		return false;
	}

	@Override
	public void play() {
		
		setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
		lparams.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(lparams);
		
		// A new timer and the first image are started only when coming from another state; calling
		// play again while PLAYING only refreshes the layout.
		if(state != State.PLAYING){

			handlerEnabled = true;
			handler.removeMessages(0);
			// A fresh Timer is created each time because a cancelled Timer cannot schedule tasks
			// again; the first tick runs with no delay.
			timer = new Timer("Picture.timer");
			timer.schedule(new TimerTask(){

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}

			}, 0);
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		handlerEnabled = false;
		if(timer != null){
			timer.purge();
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(0);
		state = State.PAUSED;
	}

	@Override
	public void stop() {
	    
		handlerEnabled = false;
		
		setVisibility(View.GONE);
		if(timer != null){
			timer.purge();
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(0);
		// stop, unlike pause, clears the image and resets index so the next play starts at item 0.
		imageView.removeImgageUrl();
		index = 0;
		state = State.STOPED;
	}
	
	@Override
	public void doDraw(Canvas canvas){

		try {
            if(state == State.STOPED){
                return;
            }
            imageView.doDraw(canvas, false);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
	}
	
	@Override
	public boolean topMost(){
		return false;
	}
	
	private void playOne(){
		
		List<ItemData> items = element.getElementData().getItems();
		if(items==null || items.size() == 0){ // May be null or 0
			return;
		}
		// The modulo keeps index valid when the list has shrunk, e.g. index 5 with 3 items shows
		// item 2.
		index = index % items.size();
		ItemData item = items.get(index);
		index += 1;
		String src = item.get("src");
		src = element.getDataProvider().getFilePrefix() + src;

		String len = item.get("len");
		
		// "len" is in seconds and may be fractional, e.g. "2.5" gives 2500 ms; a missing value
		// keeps 5000 ms, and a bad one is logged and keeps 5000 ms.
		int length = 5000;
		
		if(len != null && !TextUtils.isEmpty(len)){
			try{
				length = (int)(Double.parseDouble(len)*1000);
			}
			catch(Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
		
        imageView.setImageUrl(src);
        
        // The next tick is scheduled only while the timer exists and there is more than one item,
        // so a single image stays on screen with no further ticks.
        if(timer != null){
	        if(items.size() > 1){
				timer.purge();
	            timer.schedule(new TimerTask(){
	    			@Override
	    			public void run() {
	    				handler.sendEmptyMessage(0);
	    			}
	    		}, length);
	        }
    	}
	}
}
