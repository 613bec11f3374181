/*
 * Forwards each lifecycle step of the element as a broadcast Intent carrying ACTION and a TYPE
 * extra, then calls the base implementation. setElement() sends the create command with the
 * element's geometry and first item. play() also starts a one-shot timer that reports completion
 * after len milliseconds, and pause(), stop() and release() cancel it before broadcasting so no
 * completion follows them.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VeriableUILv1  extends BaseElementView{

	/**
	 * Action shared by every command Intent; the TYPE extra holds one of the TYPE_ values below.
	 */
	public static final String ACTION = "renleno.intent.action.WindowsReceiver";
	public static final String TYPE = "type";
	public static final String TYPE_CREATE = "create";
	public static final String TYPE_RELEASE = "release";
	public static final String TYPE_PLAY = "play";
	public static final String TYPE_PAUSE = "pause";
	public static final String TYPE_STOP = "stop";
	public static final String TYPE_PERPARE = "prepare";
    public static final String TYPE_UPDATA="updata";
    
	public static final String TYPE_DESTROY = "destroy";
	public static final String TYPE_ACTION = "action";
	public static final String JSONDATA_KEY = "jsondata";
	
	/**
	 * The first item's "parameter" value, sent with the create command.
	 */
	private String parameter=null;
	
	/**
	 * Item duration in milliseconds; stays 0 when there is no item or "len" does not parse.
	 */
	private int len=0;
	private Timer timer;
	Context context;
	public VeriableUILv1(Context context) {
		super(context);
		this.context=context;
	}
	
	public void setElement(Element element){			
		Intent intent = new Intent(ACTION);
		intent.putExtra(TYPE, TYPE_CREATE);
		Log.v("VeriableUILv1:",TYPE_CREATE);
		Bundle data=new Bundle();
		
		// Position and size are copied from the element's fields as they stand.
		data.putInt("x", element.x);
		data.putInt("y", element.y);
		data.putInt("width", element.width);
		data.putInt("height", element.height);
		
		List<ItemData> itemdatas = element.getElementData().getItems();

		if (itemdatas != null && itemdatas.size() != 0) {
			// Only the first item is used, and its src gets the data provider's file prefix.
			ItemData item = element.getElementData().getItems().get(0);
			String src = element.getDataProvider().getFilePrefix()
					+ item.get("src");
			
			try {
				// "len" must be whole seconds: "5" gives 5000 ms, while "2.5" throws and leaves
				// len unchanged.
				len = Integer.parseInt(item.get("len")) * 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			data.putString("src", src);
			this.parameter=item.get("parameter");
			data.putInt("len", len);
			data.putString("parameter",this.parameter);

		}

		intent.putExtras(data);		
		super.setElement(element);
		context.sendBroadcast(intent);		
	}
	
	public boolean doAction(ActionData action){
		// Only "setdata" is forwarded, carrying the action's data string; every action still goes
		// to the base class.
		if(action.get("action").equals("setdata")){
			String data=action.get("data");
			Intent intent = new Intent(ACTION);
			intent.putExtra(TYPE, TYPE_ACTION);
			intent.putExtra("data", data);
			context.sendBroadcast(intent);
		}
		return super.doAction(action);
	}
	
	public void prepare(){
		Intent intent = new Intent(ACTION);
		intent.putExtra(TYPE, TYPE_PERPARE);
		context.sendBroadcast(intent);
		super.prepare();		
	}
	
	public void play(){
		Intent intent = new Intent(ACTION);
		intent.putExtra(TYPE, TYPE_PLAY);
		context.sendBroadcast(intent);
		super.play();		
        
		// One-shot timer that reports completion to the element after len ms; cancel() ends the
		// task after it runs. pause(), stop() and release() cancel it.
		if(timer==null)timer=new Timer();
		// With len 0 the task runs at once, so completion is reported right after play().
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(element!=null){					
					element.onComplete(element.getElementData().get("id"), element
							.getElementData().getItems().isEmpty());	
					cancel();
				}
			}
		}, len);
	}		
	
	/**
	 * Cancelling discards the pending completion task; setting null lets play() make a new Timer,
	 * since a cancelled Timer cannot schedule again.
	 */
	private void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	public void pause(){
		cancelTimer();
		Intent intent = new Intent(ACTION);
		intent.putExtra(TYPE, TYPE_PAUSE);
		context.sendBroadcast(intent);
		super.pause();		
	}
	
	public void stop(){
		cancelTimer();
		Intent intent = new Intent(ACTION);
		intent.putExtra(TYPE, TYPE_STOP);
		context.sendBroadcast(intent);
		super.stop();
	}
	
	public void release(){
		cancelTimer();
		try {
			Intent intent = new Intent(ACTION);
			intent.putExtra(TYPE, TYPE_RELEASE);
			context.sendBroadcast(intent);
			super.release();
		}  catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
			// If the broadcast or the base release throws, the child views are left in place.
			return;
		}
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}
 
	public void doDraw(Canvas canvas){
		super.doDraw(canvas);
	}
 
	public boolean topMost(){
		return true;
	}
 
	protected void sendLog(Object... parameters){
		super.sendLog(parameters);
	}
}
