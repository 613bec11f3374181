/*
 * Shows a locally stored advertisement file in a WebView with JavaScript, plugins and file access
 * enabled. Playback is driven through a Handler: play posts message 0 with arg1 1 to resume a
 * paused view, or arg1 0 to load the model's file. handlerEnabled and state are shared between the
 * callers and the handler, so pause and stop make queued messages do nothing. setElement and
 * setModel must be called before play can load anything. doDraw renders the view into an offscreen
 * bitmap and copies it onto another canvas at the view's window position.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IAdView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description:flash广告播放组建
 **/
public class AdFlashView extends WebView implements IAdView {
	private AdvertisementModel adModel;
	private Element element;

	/**
	 * Moves NONE to PLAYING, PLAYING to PAUSED, and any state to STOPED; it selects resume or
	 * reload in play.
	 */
	State state = State.NONE;
	int index = 0;
	
	/**
	 * Cleared by pause and stop so that messages already queued are ignored.
	 */
	private boolean handlerEnabled = false;
	
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (!handlerEnabled) {
				return ;
			}
			if (msg.what == 0) {
				// arg1 1 means the view was PAUSED, so the page is resumed rather than loaded
				// again.
				if (msg.arg1 == 1) {
					onResume();
					state = State.PLAYING;
				}else {
					playOne();
				}
			}
		}
	};
	
	
	public AdFlashView(Context context) {
		super(context);

		WebSettings  webSettings=getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);

		this.setWebChromeClient(new FlashWebChromeClient());
		this.setWebViewClient(new FlashWebViewClient());
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	public void setModel(AdvertisementModel adModels) {
		this.adModel = adModels;
	}

	@Override
	public void play() {
		this.setVisibility(VISIBLE);
		// Keeps the current width and height but zeroes the margins, so the view must already have
		// layout params.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(this.getLayoutParams().width,this.getLayoutParams().height);
		lparams.setMargins(0, 0, 0, 0);
		this.setLayoutParams(lparams);
		this.setVisibility(VISIBLE);
		// A repeated play while PLAYING posts nothing, so the page is not reloaded; from NONE or
		// STOPED arg1 is 0, and from PAUSED it is 1.
		if (state!=State.PLAYING)
		{
			// Pending messages are dropped before the gate is reopened, so only this one runs.
			handler.removeMessages(0);
			handlerEnabled = true;
			handler.sendMessage(handler.obtainMessage(0, state==State.PAUSED ? 1 : 0, 0));
		}
		state = State.PLAYING;
	}

	@Override
	public void pause() {

		// Closing the gate first makes any message still queued return without acting.
		handlerEnabled = false;
		onPause();
		handler.removeMessages(0);
		callHiddenWebViewMethod("onPause");

		state = State.PAUSED;
	}

	@Override
	public void stop() {

		handlerEnabled = false;

		this.setVisibility(GONE);

		handler.removeMessages(0);
		this.setVisibility(GONE);
		// Loading a blank page unloads the ad, so the next play after stop loads the file again.
		this.loadUrl("about:blank");
		onPause();
		index = 0;
		callHiddenWebViewMethod("onPause");
		
		state = State.STOPED;
	}


	@Override
	public void release() {
		try{
		 this.removeAllViews();
		}catch(Exception ex){
			
		}

	}

	/**
	 * getMethod finds only public no-argument methods; any failure is logged to Log and
	 * PlayerLogWriter instead of being thrown.
	 */
	private void callHiddenWebViewMethod(String name) {
		try {
			Method method = WebView.class.getMethod(name);
			method.invoke(this);
		} catch (NoSuchMethodException e) {
			Log.i("No such method: " + name, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		} catch (IllegalAccessException e) {
			Log.i("Illegal Access: " + name, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		} catch (InvocationTargetException e) {
			Log.d("TargetException:" + name, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	@Override
	public boolean doAction(ActionData action) {

		//此组建不需要外部响应的动作

		return false;
	}

	@Override
	public void prepare() {
	
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			// A stopped view draws nothing onto the target canvas.
			if (state==State.STOPED)
				return ;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			
			// Needs positive layout width and height; MATCH_PARENT (-1) makes createBitmap throw,
			// and the exception is logged below.
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
	
			//给临时bitmap绘制
			this.draw(tempC);
			
			int[] location = new int[2];
			this.getLocationInWindow(location);

			// Example: window position (100,50) with 320x240 params gives the destination
			// (100,50,420,290).
			Rect destRect = new Rect(location[0], location[1], location[0]+params.width, location[1]+params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			// The bitmap is created on each call, so it is recycled once it has been copied.
			bmp.recycle();
		}catch(Exception ex){
            PlayerLogWriter.getLogWriter().log(ex);
		}
	}
	
	private void playOne(){
		if(adModel == null)
			return;
		String src = element.getDataProvider().getAdFilePrefix() + adModel.getPath();
	    File file = new File(src);
	    // If the file is missing, only the model's addTimes is called and the view keeps its
	    // current page.
	    if(!file.exists()) {
	    	adModel.addTimes();    	
	    }else{
	    	src =  "file://"+src;
			this.loadUrl(src);
	    }
	}
	
}
