/*
 * Drives a UI shown elsewhere by broadcasting intents with action ACTION. Each lifecycle call
 * sends one intent whose TYPE extra names the step: create, prepare, play, pause, stop or release,
 * plus "action" for a "setdata" action. setElement sends create with the element's position and
 * size and, from the first item, src, len (seconds converted to ms) and parameter. play also
 * schedules a one-shot timer that reports element completion after len ms, and pause, stop and
 * release cancel it.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VeriableUILv1 extends BaseElementView {
	public static final String ACTION="renleno.intent.action.WindowsReceiver";
	
	public static final String TYPE="type";
	public static final String TYPE_PERPARE="prepare";
	public static final String TYPE_PLAY="play";
	public static final String TYPE_PAUSE="pause";
	public static final String TYPE_STOP="stop";
	public static final String TYPE_RELEASE="release";
	public static final String TYPE_DESTROY="destroy";
	
	public static final String TYPE_CREATE="create";
	public static final String TYPE_ACTION="action";
	
	public static final String TYPE_UPDATA="updata";
	
	
	public static final String JSONDATA_KEY="jsondata";

	/**
	 * Kept so every lifecycle method can call sendBroadcast.
	 */
	Context context;

	public VeriableUILv1(Context context) {
		super(context);
		this.context = context;
	}
	
	private String parameter =null;
	/**
	 * Milliseconds taken from the first item's "len" times 1000, so "10" becomes 10000. It stays 0
	 * when there are no items or when "len" is missing or not an integer; Integer.parseInt rejects
	 * "2.5".
	 */
	private int len =0;
	private Timer timer;
	
	private void cancelTimer() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void setElement(Element element) {
		Intent intent = new Intent(VeriableUILv1.ACTION);
		intent.putExtra(TYPE, TYPE_CREATE);
		Log.v("VeriableUILv1:", "create");
		
		/* build data */ 
		Bundle data = new Bundle();
		data.putInt("x", element.x);
		data.putInt("y", element.y);
		data.putInt("width", element.width);
		data.putInt("height", element.height);
		
		List<ItemData> itemdatas = element.getElementData().getItems();
		if(itemdatas !=null && itemdatas.size() !=0){
			ItemData item = element.getElementData().getItems().get(0);
			// The item's src is prefixed with the data provider's file prefix before it is sent.
			String src = element.getDataProvider().getFilePrefix()+item.get("src");
			
			try{
				len = Integer.parseInt(item.get("len"))*1000;
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			data.putString("src", src);
			
			parameter =item.get("parameter");
			// len and parameter are added only when an item exists; otherwise the receiver gets
			// only x, y, width and height.
			data.putInt("len", len);
			data.putString("parameter", parameter);
			
		}
		intent.putExtras(data);
		// The base element is set after the bundle is built and before the broadcast, which
		// carries values read from the argument.
		super.setElement(element);
		//send
		context.sendBroadcast(intent);
		
	}
	
	@Override
	public boolean doAction(ActionData action) {
		
		// A "setdata" action forwards its "data" string as a TYPE_ACTION broadcast. Every action,
		// including setdata, is then passed to super.doAction, which decides the result.
		if(action.get("action").equals("setdata")){
			//send data
			String data = action.get("data");
			Intent intent = new Intent(VeriableUILv1.ACTION);
			intent.putExtra(TYPE, TYPE_ACTION);
			intent.putExtra("data", data);
			// send
			context.sendBroadcast(intent);
		}
		return super.doAction(action);
	}
	
	@Override
	public void prepare() {
		Intent intent = new Intent(VeriableUILv1.ACTION);
		intent.putExtra(TYPE, TYPE_PERPARE);
		context.sendBroadcast(intent);
		super.prepare();
	}
	
	@Override
	public void play() {
		Intent intent = new Intent(VeriableUILv1.ACTION);
		intent.putExtra(TYPE, TYPE_PLAY);
		context.sendBroadcast(intent);
		super.play();
		
		// Reports completion once, len ms after each play(); with len 0 it fires almost at once.
		// pause(), stop() and release() cancel this timer; play() schedules it again.
		if(timer == null) timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(element == null) return ;
				element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
				// This cancels only the TimerTask; the Timer itself stays in place until
				// cancelTimer runs.
				cancel();
			}
		}, len);
	}
	
	@Override
	public void pause() {
		cancelTimer();
		Intent intent = new Intent(VeriableUILv1.ACTION);
		intent.putExtra(TYPE, TYPE_PAUSE);
		context.sendBroadcast(intent);
		super.pause();
	}
	
	@Override
	public void stop() {
		cancelTimer();
		Intent intent = new Intent(VeriableUILv1.ACTION);
		intent.putExtra(TYPE, TYPE_STOP);
		context.sendBroadcast(intent);
		super.stop();
	}
	
	@Override
	public void release() {
		cancelTimer();
		// If the broadcast or super.release throws, the error is logged and the method returns
		// without removing child views.
		try{
			Intent intent = new Intent(VeriableUILv1.ACTION);
			intent.putExtra(TYPE, TYPE_RELEASE);
			context.sendBroadcast(intent);
			super.release();
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
			return;
		}
		
		try{
			this.removeAllViews();
		}catch(Exception e){
			
		}
	}
	
	
	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
	}
	
	@Override
	public boolean topMost() {
		return false;
	}
	
	@Override
	protected void sendLog(Object... parameters) {
		super.sendLog(parameters);
	}
}
