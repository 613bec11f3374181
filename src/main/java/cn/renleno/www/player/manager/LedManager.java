/*
 * Keeps a queue of room-bed calls to show on corridor LED screens and drives the screens through
 * broadcasts. Adding or cancelling a call (by session id) updates the queue under a shared lock
 * and wakes a handler. While the queue yields text, the handler broadcasts it and reschedules
 * itself every 4 seconds; once it is empty, it broadcasts a limited number of cancel messages and
 * stops. The context saved by the last add call is the one the handler broadcasts with.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.ArrayList;
import java.util.Vector;

public class LedManager {
	
	private static final String LED_SHOW_CONTENT="led_show_content";//led展示通话通知
	private static final String LED_CANCEL="led_cancel";//led取消通话通知
	private static final String LED_SYNC_TIME="led_sync_time";//LED同步时间
	Context context;
	private final int SEND_DATA=1;
	private static LedManager ledManager;
	
	/**
	 * Holds each call at most once per session id; every read and write of it happens inside a
	 * block synchronized on obj.
	 */
	private Vector<RtcCallModel> ledShowQueue=new Vector<RtcCallModel>();
	
	 /**
	  * The no-argument Handler field binds to the looper of the thread that first calls this, so
	  * that thread needs a looper.
	  */
	 public static synchronized LedManager getInstance(){
		
		if(ledManager==null){
			ledManager=new LedManager();
		}
		
		return ledManager;
	}
	 
		private LedManager(){}
	
	
	private int mCancelCount = 0;//发送取消报文次数
	private final int  CANCEL_COUNT=2;
	
	/**
	 * 展示内容的列表的index
	 */
	private  int index=0;
	
	
	private Object obj=new Object();
	/**
	 * 获取一个要发向LED显示的对象
	 * @return
	 */
	public synchronized RtcCallModel getLedShowRtcCallModel(){
		synchronized (obj) {			
		if(ledShowQueue.isEmpty()){
			return null;
		}
		// Steps before reading, so rotation starts at element 1: with 3 entries and index 0, calls
		// return elements 1, 2, 0, 1.
		if(index<ledShowQueue.size()-1){
			index++;
		}else {
			index=0;
		}
		return ledShowQueue.get(index);
		}
	}
	
	/**
	 * 获取要发向LED展示的报文内容
	 * @return
	 */
	public synchronized String getLedShowContent(){
		// For calls described "A" and "B" the result is "A;B;"; if every description is empty it
		// is "", which the handler treats like an empty queue.
		StringBuffer stringBuffer=new StringBuffer();
		synchronized (obj) {	
		if(ledShowQueue.isEmpty()){
			return null;
		}
		int length=ledShowQueue.size();
		for(int i=0;i<length;i++){
			RtcCallModel rtcCallModel=ledShowQueue.get(i);
			if(rtcCallModel!=null){
				String content=rtcCallModel.getCallDesc();
				if(!TextUtils.isEmpty(content)){
				stringBuffer.append(content);
				stringBuffer.append(";");
				}
			}
		}
			return stringBuffer.toString();
		}
		
	}
	

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Non-empty text keeps a 4-second refresh loop alive. Empty text sends a cancel each
			// time; with CANCEL_COUNT 2 the counter goes 1, 2, 3 and only the first two
			// reschedule, so three cancels go out in all.
			if(msg.what==1){
				//获取要在led上展示的报文
				String content=null;

					content=getLedShowContent();
				if(!TextUtils.isEmpty(content)){
					sendDynamic(context, LedManager.LED_SHOW_CONTENT, content);
					Message message=new Message();
					message.what=SEND_DATA;
					handler.sendEmptyMessageDelayed(SEND_DATA, 4000);
				}else{
					mCancelCount++;
					sendDynamic(context, LedManager.LED_CANCEL, null);
					if(mCancelCount<=CANCEL_COUNT) {
						Message message=new Message();
						message.what=SEND_DATA;
						handler.sendEmptyMessageDelayed(SEND_DATA, 4000);
					}
				}
			}
		};
	};
	
	
	/**
	 * 输出呼叫内容到LED显示屏
	 * @param context
	 * @param rtcCallModel
	 * @param playCode
	 */
	public synchronized void ledAddCallInformation(Context context,RtcCallModel rtcCallModel,String playCode){
		// Saved for the handler, which broadcasts later with whatever context was stored last.
		this.context=context;
		if(TextUtils.isEmpty(playCode)){
			return;
		}
		// Only a host terminal shows calls, and only room-bed calls flagged for the nurse board or
		// corridor are queued.
		if(!PlayerCode.isRtcHostTerminal(playCode)||!PlayerCode.isRtcRoomBedTerminal(rtcCallModel.getCode())||!rtcCallModel.isShowOnNurseBoardOrCorridorTerminal()||ledShowQueue==null){
			return;
		}
		synchronized (obj) {
			for (int i = 0; i < ledShowQueue.size(); i++) {
				RtcCallModel tempRtcCallModel=ledShowQueue.get(i);
				// A session already queued makes this a no-op, so the refresh cycle is not
				// restarted.
				if(tempRtcCallModel.getSessionId().equals(rtcCallModel.getSessionId())){
					return ;
				}
			}
			ledShowQueue.add(rtcCallModel);
		}
		// Resetting the counter and dropping any pending tick makes the screen update at once, and
		// a later empty queue again gets its full set of cancels.
		mCancelCount = 0;
		handler.removeMessages(SEND_DATA);
		Message msg = new Message();
		msg.what = SEND_DATA;
		handler.sendMessage(msg);
	}
	
	/**
	 * 取消Led展示
	 * @param rtcCallModel
	 * @param playCode
	 */
	public synchronized void ledCancelCallInformation(RtcCallModel rtcCallModel,String playCode){
		if(TextUtils.isEmpty(playCode)){
			return;
		}
		if(!PlayerCode.isRtcHostTerminal(playCode)||!PlayerCode.isRtcRoomBedTerminal(rtcCallModel.getCode())||!rtcCallModel.isShowOnNurseBoardOrCorridorTerminal()||ledShowQueue==null){
			return;
		}
		boolean isTrue=false;
		synchronized (obj) {
			for (int i = 0; i < ledShowQueue.size(); i++) {
				RtcCallModel tempRtcCallModel=ledShowQueue.get(i);
				if(tempRtcCallModel.getSessionId().equals(rtcCallModel.getSessionId())){
					isTrue=true;
					break;
				}
			}
			// Removal matches by equals on the model, while the refresh below runs only when the
			// session id was found.
			ledShowQueue.remove(rtcCallModel);
		}
		
		if(isTrue){
			mCancelCount = 0;
			handler.removeMessages(SEND_DATA);
			Message msg = new Message();
			msg.what = SEND_DATA;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 发送LED展示内容到展现层
	 * @param context
	 * @param method
	 * @param content
	 */
	public static void sendDynamic(Context context, String method, String content) {
		ArrayList<String>  ledIpList=PlayerInfoDbHelper.getInstance().selectToCallCorridorLedIpList();
		// With no LED addresses stored, nothing is broadcast at all.
		if(ledIpList==null||ledIpList.isEmpty()){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("led_ip_list", ledIpList);
		bundle.putString("method", method);
		// Only the show message carries text; a cancel carries just the address list and method.
		if (method.equals(LED_SHOW_CONTENT)) {
			bundle.putString("content", content);
		}
		Log.d("LedManager","发送的消息是："+bundle.getString("content"));
		try {
			Intent intent = new Intent("renleno.intent.action.LED_CTRL");
			intent.putExtras(bundle);
			// Lets the broadcast reach receivers in apps that are in the stopped state.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * 发送LED时间同步内容到展现层
	 * @param context
	 */
	public static void sendSyncTime(Context context){
	
		try{
			// Same broadcast as sendDynamic, but with the sync-time method and no content.
			ArrayList<String>  ledIpList=PlayerInfoDbHelper.getInstance().selectToCallCorridorLedIpList();
			if(ledIpList==null||ledIpList.isEmpty()){
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("led_ip_list", ledIpList);
			bundle.putString("method", LED_SYNC_TIME);
			
			Intent intent = new Intent("renleno.intent.action.LED_CTRL");
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
