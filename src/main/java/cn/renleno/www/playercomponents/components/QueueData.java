/*
 * Drives a queue-calling display element that normally shows a queue table and temporarily swaps
 * in a call panel while a call is announced. Element settings pick the table style, timings,
 * speech engine and voice configs. Call data arrives through doAction and is queued on the shared
 * QueueCallUtilFactory under a per-instance tag. The factory calls back onBefore and onAllDone,
 * which post to a Handler so the view switches happen on the handler's thread. A device marked
 * master in the sync group also sends each call over UDP port 60006 to the other group members,
 * and non-master members receive those packets and replay them locally.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.clinicroom_1.Patient;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelB;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.queuedata_1.QueueCallDataModel;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.QueueTableView;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleA;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleB;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleC;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleD;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleE;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleF;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleFF;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleG;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleH;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleI;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleJ;
import cn.renleno.www.playercomponents.components.util.QueueTableViewStyleK;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Implements Handler.Callback for UI switching and OnQueueListener so the shared speech queue can
 * report the start and end of each call.
 */
public class QueueData extends BaseElementView implements Handler.Callback, OnQueueListener<CallContent<StyleBQueueTableModelB>>{
	/**
	 * Set by play, pause and stop; doDraw skips rendering only when this is STOPED.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	/**
	 * Bundle keys that carry call details from onBefore to handleMessage case 0.
	 */
	private static final String key_callcontent = "callcontent";
	private static final String key_clinicroom = "clinicroom";
	private static final String key_patient = "patient";
	private static final String key_nextPatient = "nextpatient";

	private static final int TABLE_VISIABLE = 1;
	private static final int TABLE_GONE = 0;
	private View callView;
	private QueueTableView queueTableView;
	private RealTableViewAttribute queuetableviewatrr;
	private TextView clinicroomname;
	private TextView zhengzaijiaohao_name;


	private TextView tv_definedtip;

	private boolean isInitDone = false;

	private Context context;

	private Handler handler;


	private String skinColor;

	private View ll_next;
	private int hideName;

	private String deviceId = null;

	/**
	 * Milliseconds; setElement overwrites both from the showtime and calltime settings given in
	 * seconds, and sendUdpSync adds fixed margins to them.
	 */
	private int ShowTime = 15*1000;
	private int CallTime = 4*1000;
	private String definedNextTips = "";
	private boolean isShowDefinedTips = false;
	/**
	 * Values FullWindowPop or true, ignoring case, make the call panel fill the element's
	 * container instead of this view.
	 */
	private String isFullScreen="showWindowPop";
	
	private boolean enableLanguageConfig = false;
	
	/**
	 * Random suffix makes the tag unique per instance, so several QueueData elements can register
	 * separate listeners on the one factory instance.
	 */
	private final String QUEUE_TAG = QueueData.class.getSimpleName() + UUID.randomUUID();
	public QueueData(Context context) {
		super(context);
		this.context = context;
		// Messages are handled on the thread that built this view, which lets UDP and speech
		// callbacks post view changes instead of touching views directly.
		handler = new Handler(this);
	}
	/**
	 * Needs skinColor and isFullScreen already set, so it only runs from initView after those
	 * settings are read. Pink picks the pink layout and any other value picks green.
	 */
	private void initCallView(){
		final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if("pink".equalsIgnoreCase(skinColor)){
			callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_pink, null);
		}else{
			callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_green, null);
		}
		ll_next = callView.findViewById(R.id.ll_next);
		if(ll_next != null){
			tv_definedtip = (TextView) ll_next.findViewById(R.id.defined_tip);
		}
		clinicroomname = ((TextView) callView.findViewById(R.id.clinicroomname));
		zhengzaijiaohao_name = ((TextView) callView.findViewById(R.id.zhengzaijiaohao_name));
		callView.setVisibility(View.GONE);
		// Adding to the container lets the panel cover the whole container instead of just this
		// element's bounds.
		if(isFullScreen.equalsIgnoreCase("FullWindowPop") || isFullScreen.equalsIgnoreCase("true")){
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lparams.gravity = Gravity.CENTER;
			callView.setLayoutParams(lparams);
			element.getContainer().addView(callView);
		}else{
			callView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); 
			addView(callView);
		}
	}
	/**
	 * Each setting is parsed in its own try block, so one missing or malformed value keeps that
	 * field's default and the rest still load.
	 */
	@Override
	public void setElement(final Element element) {
		try{
			super.setElement(element);
			element.getDataProvider().addElementObserver(this);
			ElementData elementData = element.getElementData();
			try{
				// Integer.parseInt(null) throws, so a missing showtime is logged and the 15000 ms
				// default stays; showtime 20 gives 20000 ms.
				ShowTime = Integer.parseInt(elementData.get("showtime")) * 1000;
			}catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			try{
			    CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
			}catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			try{
				// Boolean.parseBoolean returns false for null or any text other than true,
				// ignoring case, so no exception reaches these catches.
				enableLanguageConfig = Boolean.parseBoolean(elementData.get("enableLanguageConfig"));
			}catch (Exception e) {
			}

			try{
				isShowDefinedTips = Boolean.parseBoolean(elementData.get("isShowDefinedTips"));
			}catch (Exception e) {
			}
			try{
				// An empty or missing value keeps the showWindowPop default.
				isFullScreen = TextUtils.isEmpty(elementData.get("isFullScreen")) ? isFullScreen : elementData.get("isFullScreen");
			}catch (Exception e) {
			}
			try{
				definedNextTips = elementData.get("definedNextTips");
			}catch (Exception e) {
			}
			
			try {
				items = element.getElementData().getItems();	
			}catch (Exception e) {
			}
			
			initView(element);
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	private List<ItemData> items;
	
	/**
	 * Any style value not matched, including null, falls back to style B.
	 */
	private void initView(final Element element){
		String style = element.getElementData().get("style");
		if("styleA".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleA(getContext(), "styleA");
		}else if("styleB".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleB(getContext(), "styleB");
		}else if("styleC".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleC(getContext(), "styleC");
		}else if("styleD".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleD(getContext(), "styleD");
		}else if("styleE".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleE(getContext(), "styleE");
		}else if("styleF".equalsIgnoreCase(style)){
			// Style F reads skincolor early because black selects QueueTableViewStyleF and every
			// other value selects QueueTableViewStyleFF.
			skinColor = element.getElementData().get("skincolor");
			if ("black".equalsIgnoreCase(skinColor)) {//黑底
				queueTableView = new QueueTableViewStyleF(getContext(), "styleF");
			}else{
				queueTableView = new QueueTableViewStyleFF(getContext(), "styleF");
			}
		}else if("styleG".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleG(getContext(), "styleG");
		}else if("styleH".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleH(getContext(), "styleH");
		}else if("styleI".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleI(getContext(), "styleF");
		}else if("styleJ".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleJ(getContext(), "styleJ");
		}else if("styleK".equalsIgnoreCase(style)){
			queueTableView = new QueueTableViewStyleK(getContext(), "styleK");
		}else{
			queueTableView = new QueueTableViewStyleB(getContext(), "styleB");
		}
		try{
			// Read again for every style because initCallView chooses the pink or green call
			// layout from it.
			skinColor = element.getElementData().get("skincolor");
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try{
			isSysTts = Boolean.parseBoolean(element.getElementData().get("isSysTts"));
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		queueTableView.setLayoutParams(lparams); 
		// The table is added before initCallView, so in the non-full-screen case the call panel is
		// the later child and draws on top of the table.
		addView(queueTableView);
		initCallView();
        queueTableView.setElement(element);
        
        List<VoicerConfig> voicerConfigs = new ArrayList<VoicerConfig>();
        // Only items with a non-empty language and a times value above zero become voice configs;
        // a missing or unparsable times counts as 0 and skips the item.
        if(items != null && !items.isEmpty()){
        	for(ItemData itemData : items){
        		int times = 0;
        		try{
        			times = Integer.parseInt(itemData.get("times"));
        		}catch (Exception e) {
				}
        		String language = itemData.get("language");
        		if(TextUtils.isEmpty(language) || times <= 0){
        			continue;
        		}
        		voicerConfigs.add(new VoicerConfig(language, times));
        	}
        }
        
        // The non-TEXTTOSPEECH engine is used only when language config is enabled, items exist
        // and isSysTts is false; otherwise TEXTTOSPEECH gets the same timings and configs.
        if(enableLanguageConfig && items != null && !items.isEmpty() && !isSysTts){
        	QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.XUNFEI, ShowTime, CallTime, voicerConfigs);
        }else{
        	QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, voicerConfigs);
        }
        
        QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
        
        deviceId = element.getDataProvider().getDeviceId();
        
        // Sync group loading runs in the background; until its onPostExecute sets isInitDone, type
        // 1 queue data is ignored.
        new AsyncTaskSyncGroup().execute(element);
	}

	/**
	 * Only setdata actions of type queuedata are handled; any other action returns false.
	 */
	@Override
	public boolean doAction(ActionData action) {
		if ("setdata".equals(action.get("action")) && "queuedata".equals(action.get("type"))) {
			QueueDataModel model = action.getQueuedatamodel();
			if(model != null && 1 == model.getType()){
				// Type 1 data is queued only on the master and only after sync setup finishes;
				// slaves get calls through UDP instead.
				if(isMaster && isInitDone){
					return updateData(model.getVersionCode(), model.getContent(), model.getSubType(), model.getIsCall()==1, model.getCallTimes());
				}
			}else if(model != null && -1 == model.getType()){
				CallContent<StyleBQueueTableModelB> tmp = new CallContent<StyleBQueueTableModelB>();
				tmp.setContent(model.getContent());
				QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> callData = 
						new QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>>(tmp, model.getIsCall() == 1, false);
				QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, model.getCallTimes());
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Handles only subtype 1. Empty content, a missing table view or any other subtype returns
	 * false.
	 */
	private boolean updateData(int versionCode, String content, int subtype, final boolean iscall, int callTimes) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		Gson gson = GSONHelper.getInstance();
		
		if (queueTableView != null) {
			if(subtype == 1){
				CallContent<StyleBQueueTableModelB> model;
				// Version 1 content is a QueueCallDataModel that is mapped field by field into a
				// CallContent with a StyleBQueueTableModelB; other versions are parsed as
				// CallContent directly.
				if(versionCode == 1){
					QueueCallDataModel queueCallDataModel = gson.fromJson(content, new TypeToken<QueueCallDataModel>() {}.getType());
					if(queueCallDataModel == null) return false;
					model = new CallContent<StyleBQueueTableModelB>();
					model.setContent(queueCallDataModel.getCallContent());
					model.setToDevices(queueCallDataModel.getToDevices());
					StyleBQueueTableModelB obj = new StyleBQueueTableModelB();
					Patient callPati = queueCallDataModel.getCallPati();
					if(callPati != null){
						obj.setPatientId(callPati.getPatiQueueNo());
						obj.setPatientName(callPati.getPatiName());
					}
					obj.setRoomName(queueCallDataModel.getRoomName());
					Patient nextPati = queueCallDataModel.getNextPati();
					if(nextPati != null){
						obj.setNextPatientName(nextPati.getPatiName());
					}
					model.setObj(obj);
				}else{
					model = gson.fromJson(content, new TypeToken<CallContent<StyleBQueueTableModelB>>() {}.getType());
				}
				// Returns true even when parsing gave null, since addQueue just ignores a null
				// model.
				addQueue(model, iscall, callTimes);
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Call counts below 1, such as 0 or negative, are raised to 1 before queuing.
	 */
	private void addQueue(CallContent<StyleBQueueTableModelB> model, boolean isCall, int callTime){
		if (model != null) {
			QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> callData = 
					new QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>>(model, isCall);
			if(callTime < 1){
				callTime = 1;
			}
			QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, callTime);
		}
	}

	@Override
	public void play() {
		state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		queueTableView.play();
		queueTableView.setVisibility(View.VISIBLE);
		// Text sizes come from the smaller side; a 700 by 420 element gives 420, so the names get
		// size 60 and the tip 46 through integer division.
		int width = Math.min(element.width, element.height);
		if("FullWindowPop".equalsIgnoreCase(isFullScreen) || "true".equalsIgnoreCase(isFullScreen)){
			width = Math.min(element.getContainer().getWidth(), element.getContainer().getHeight());;
		}
		clinicroomname.setTextSize(width / 7);
		zhengzaijiaohao_name.setTextSize(width / 7);
		if(tv_definedtip != null){
			tv_definedtip.setTextSize(width / 9);
		}
		setVisibility(View.VISIBLE);
	}


	@Override
	public void pause() {
		state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
		queueTableView.pause();
	}

	/**
	 * Hides both this view and the table; doDraw then draws nothing.
	 */
	@Override
	public void stop() {
		state = cn.renleno.www.playercomponents.components.util.State.STOPED;
		setVisibility(View.GONE);
		queueTableView.stop();
		queueTableView.setVisibility(View.GONE);
	}

	/**
	 * Stops the periodic test message and both UDP threads before releasing the table, then drops
	 * the factory listener so no more callbacks arrive for this tag.
	 */
	@Override
	public void release() {
		if(handler != null){
			handler.removeMessages(MSG_SEND_SYNC_TEST);
		}
		if(mUdpSender != null){
			mUdpSender.stopDataServer();
			mUdpSender = null;
		}
		if(mUdpReceiver != null){
			mUdpReceiver.stopDataServer();
			mUdpReceiver = null;
		}
		
		if(mAsyncTaskSyncGroup != null){
			mAsyncTaskSyncGroup.cancel(true);
			mAsyncTaskSyncGroup = null;
		}
		queueTableView.release();
		try{
			removeAllViews();
		}catch (Exception e) {
		}

		queueTableView = null;
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
	}

	/**
	 * Renders either the call panel, when visible, or the table into an offscreen bitmap the size
	 * of the layout params, then copies it to this view's window position on the given canvas.
	 */
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if (state == cn.renleno.www.playercomponents.components.util.State.STOPED) {
				return;
			}
			ViewGroup.LayoutParams params = this.getLayoutParams();
			// Requires positive width and height in the layout params; MATCH_PARENT or
			// WRAP_CONTENT values are negative, so createBitmap throws and the exception is
			// logged.
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			if(callView.getVisibility() == View.VISIBLE){
				callView.draw(tempC);
			}else{
				queueTableView.doScreenPrt(tempC);
			}
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Shows a call: fills the panel from the bundle, hides the table and stops its paging
		// until case 1 restores it.
		case 0://收到呼叫消息
			if (callView != null && queueTableView != null) {
				try{
					Bundle data = msg.getData();
					if (data != null) {
						String str = data.getString(key_callcontent);
						String patient = data.getString(key_patient);
						if(patient != null){
							// Every occurrence of the patient name in the call text is replaced by
							// the masked form from Utils.hidePartName, using the hideName that
							// onBefore stored.
							str = str.replace(patient, Utils.hidePartName(patient, hideName, queueTableView.isHideNameDesc()));
						}
						zhengzaijiaohao_name.setText(Html.fromHtml(str));
						clinicroomname.setText(data.getString(key_clinicroom));
						
						if(isShowDefinedTips){
							String nextPatient = Utils.hidePartName(data.getString(key_nextPatient), hideName, queueTableView.isHideNameDesc());
							if(TextUtils.isEmpty(nextPatient)){
								ll_next.setVisibility(View.GONE);
							}else{
								// Placeholders {nextpatient} and {clinicroom} in the configured
								// tip are replaced with the masked next name and the room name.
								String txt = definedNextTips.replace("{nextpatient}", nextPatient).replace("{clinicroom}", data.getString(key_clinicroom));
								Utils.setText(tv_definedtip, txt);
								ll_next.setVisibility(View.VISIBLE);
							}
						}else{
							ll_next.setVisibility(View.GONE);
						}
						
						// Drops any pending switch back to the table so the new call stays
						// visible.
						handler.removeMessages(1);
						queueTableView.setVisibility(View.GONE);
						queueTableView.cancelPageTimer();
						callView.setVisibility(View.VISIBLE);
				        queueTableView.speakBefore(null);
					}
				}catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			break;
		// Switches back from the call panel to the table and passes the last call text to
		// speakDone.
		case 1://切换到队列
			if (callView != null && queueTableView != null) {
				callView.setVisibility(View.GONE);
				queueTableView.setVisibility(View.VISIBLE);
				CharSequence charSequence = zhengzaijiaohao_name.getText();
				String str = "";
				if(!TextUtils.isEmpty(charSequence)){
					// Each tag-like span becomes two spaces; "Please <b>No.5</b>" turns into
					// "Please   No.5  ".
					str = charSequence.toString().replaceAll("<.+?>", "  ");
				}
				queueTableView.speakDone(str);
			}
			break;
		// Posted by UDPReceiver when a master's call time runs out or when the master reports that
		// all calls are done.
		case 2:
			onAllDone();
			break;
		// Sends a plain test packet and reschedules itself, so the master keeps pinging every 37 s
		// while it is idle.
		case MSG_SEND_SYNC_TEST://延时测试
			sendUdpSync(true, true, null, "I'm testing!");
			handler.sendEmptyMessageDelayed(MSG_SEND_SYNC_TEST, DELAY_TIME_TEST_SYNC_UDP);
			break;
		}
		return false;
	}
	/**
	 * Called before a call is shown, both by the speech queue and by UDPReceiver on its own
	 * thread, so view work is posted to the handler.
	 */
	@Override
	public void onBefore(CallContent<StyleBQueueTableModelB> obj, boolean isCall) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (obj != null) {
			List<String> todevices = obj.getToDevices();
			
			if(todevices != null){
				for(String item : todevices){
					System.out.println("to Devices:------------>" + item);
				}
			}
			String content = obj.getContent();
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			StyleBQueueTableModelB mStyleBQueueTableModelB = obj.getObj();
			String clinicroom = mStyleBQueueTableModelB.getRoomName();
			if (TextUtils.isEmpty(clinicroom)) {
				clinicroom = "";
			}
			// Pushes the next test ping 37 s later, then forwards the call to slaves before the
			// device filter below, so peers are told even when this device does not show it.
			sendUdpSyncTest(37000L);
			sendUdpSync(false, isCall, obj, null);
			// A null toDevices list shows the call on every device; otherwise only listed device
			// ids show it.
			if(obj.getToDevices() != null && !obj.getToDevices().contains(deviceId)){
				return ;
			}
			// Stored on the field for handleMessage to read when it masks names.
			hideName = mStyleBQueueTableModelB.getHideName();
			bundle.putString(key_callcontent, content);
			bundle.putString(key_clinicroom, clinicroom);
			bundle.putString(key_patient, mStyleBQueueTableModelB.getPatientName());
			bundle.putString(key_nextPatient, mStyleBQueueTableModelB.getNextPatientName());
			msg.what = 0;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}
	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> current,
			QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> next) {
    }
    /**
     * Asks the table to reload after a random short delay, switches back to the table, notifies
     * observers and tells slaves with a null call object.
     */
    @Override
    public void onAllDone() {
		if (queueTableView != null) {
			queueTableView.sendGetDataMsg(Utils.getRandomMs(0, 5));
		}
		if (handler != null) {
			handler.obtainMessage(1).sendToTarget();
		}
		if(element != null){
			element.getDataProvider().noticeElementObservers(this);
		}
		CallContent<StyleBQueueTableModelB>  obj = null;
		sendUdpSyncTest(37000L);
		sendUdpSync(false, true, obj, null);
    }
	/**
	 * Builds the text handed to speech: tags are removed entirely, and when the text has no "&#"
	 * yet and a patient name exists, "&#" plus that name is appended.
	 */
	@Override
	public String tranString(CallContent<StyleBQueueTableModelB> obj, boolean isEnglish) {
		String result = "";
		if(obj != null){
			result = obj.getContent();
			if(!TextUtils.isEmpty(result)){
				result = result.replaceAll("<.+?>", "");
				if(!result.contains("&#") && obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientName())){
					result += "&#" + obj.getObj().getPatientName();
				}
			}else{
				result = "";
			}
		}
		return result;
	}
	/**
	 * Sync group state written by initSyncGroup on the background task and read by the UDP threads
	 * and the handler.
	 */
	public List<SyncGroupItem> mSyncGroup;
	public UDPSender mUdpSender = null;
	public UDPReceiver mUdpReceiver = null;
	/**
	 * Starts true; it becomes false only when this device's entry in the sync group has a state
	 * other than m.
	 */
	public boolean isMaster = true;
	private String mSyncGroup_MD5;

	/**
	 * Port 60006 is used both to bind the receiver and as the destination of each sent packet.
	 */
	private static final int TEST_SYNC_UDP_SIGN = 3;
	private static final int PORT = 60006;
	private static final long DELAY_TIME_TEST_SYNC_UDP = 37000L;
	/**
	 * Fair single permit so one UDPSender sends at a time; a newer sender waits until the
	 * interrupted older one releases it.
	 */
	private Semaphore mUdpSenderSES = new Semaphore(1, true);
	/**
	 * Runs on slaves only; it listens on PORT and replays master calls through onBefore and the
	 * handler.
	 */
	class UDPReceiver extends Thread {
		private boolean isRun = true;
		/**
		 * 65507 is the largest UDP payload over IPv4, so any datagram fits in one buffer.
		 */
		private int datasize = 65507;
		private DatagramSocket socket = null;
		/**
		 * Closing the socket makes the blocked receive throw, and the finally block sees isRun
		 * false and breaks; join then waits for run to end.
		 */
		public synchronized void stopDataServer() {
			try {
				isRun = false;
				if (socket != null) {
					socket.disconnect();
					socket.close();
					socket = null;
				}
				interrupt();
				join();
			} catch (Exception e) {
			}

		}
		public void run() {
			byte[] data = null;
			DatagramPacket packet = null;
			System.out.println("Ready to receive.....");
			try {
				socket = new DatagramSocket(PORT);
				while (isRun) {
					try {
						data = new byte[datasize];
						packet = new DatagramPacket(data, data.length);
						socket.receive(packet); // 接收
						data = packet.getData();
						// The buffer is longer than the packet, and trim removes the trailing zero
						// characters along with whitespace before JSON parsing.
						String received = new String(data, "UTF-8").trim();
						String ipadr = packet.getAddress().getHostAddress();
						System.out.println("I received: " + received + " from: " + ipadr);
						SyncModel tmp = null;
						try{
							tmp = GSONHelper.getInstance().fromJson(received, new TypeToken<SyncModel>(){}.getType());
						}catch (Exception e) {
						}
						// Only packets that parse into a SyncModel passing isContain are acted on;
						// test pings and foreign groups are dropped.
						if(isContain(tmp)){
							CallContent<StyleBQueueTableModelB> obj = tmp.getObj();
							if(obj != null){
								handler.removeMessages(2);
								onBefore(obj, tmp.getIsCall());
								// Falls back to message 2 after the master's call time, so the
								// slave returns to the table even if the all-done packet is lost.
								handler.sendEmptyMessageDelayed(2, tmp.getCallTime());
							}else{
								// A null object means the master finished all calls; message 2 is
								// sent only when the table is hidden or the call panel is showing.
								handler.removeMessages(2);
								if((queueTableView != null && queueTableView.getVisibility() == View.GONE) || (callView != null && callView.getVisibility() == View.VISIBLE)){
									handler.sendEmptyMessage(2);
								}
							}
						}
						data = null;
						packet = null;
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					} finally {
						if (data != null) {
							data = null;
						}
						if (packet != null) {
							packet = null;
						}
						if (!isRun)
							break;
					}
				}

			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				try {
					if (socket != null) {
						socket.disconnect();
						socket.close();
						socket = null;
					}
				} catch (Exception e) {

				}

			}
		}
	}
	/**
	 * Sends one payload to each matching group member from a fresh socket.
	 */
	class UDPSender extends Thread {
		private String data;
		private CallContent<StyleBQueueTableModelB> obj;
		public void setData(String data, CallContent<StyleBQueueTableModelB> obj){
			this.data = data;
			this.obj = obj;
		}
		/**
		 * Interrupting ends any sleep with an exception, which runs the finally block that
		 * releases the semaphore and closes the socket.
		 */
		public synchronized void stopDataServer() {
			try {
				interrupt();
			} catch (Exception e) {
			}

		}
		public void run() {
			DatagramPacket ds = null;
			DatagramSocket ms = null;
			byte[] buf = null;
			boolean isSema = false;
			try {
				try {
					mUdpSenderSES.acquire();// 申请资源
					isSema = true;
					ms = new DatagramSocket();
					buf = data.getBytes("UTF-8");
					if(mSyncGroup != null){
						for (SyncGroupItem tmpItem : mSyncGroup) {
							if (TextUtils.isEmpty(tmpItem.getIp())) {
								continue;
							}
							// Skips this device itself, and when deviceId is null it skips every
							// member.
							if (deviceId == null || deviceId.equalsIgnoreCase(tmpItem.getDeviceId())) {
								continue;
							}
							// A call is sent only to devices in its toDevices list, so a call with
							// a null list reaches no peer; a null object, such as all-done, goes
							// to all.
							if(obj != null && (obj.getToDevices() == null || !obj.getToDevices().contains(tmpItem.getDeviceId()))){
								continue;
							}
							ds = new DatagramPacket(buf, buf.length, InetAddress.getByName(tmpItem.getIp()), PORT);
							ms.send(ds);
							System.out.println("I send: " + data + " ------>>> " + tmpItem.getIp());
							// 50 ms between members and 150 ms afterwards, all while holding the
							// semaphore, space sends and delay the next sender.
							Thread.sleep(50);
						}
						Thread.sleep(150);
					}
				} catch (Exception e) {
				} finally {
					if (isSema)
						mUdpSenderSES.release();// 释放资源
					if (ms != null) {
						ms.disconnect();
						ms.close();
					}
				}
			} catch (Exception e) {
			}

		}
	}
	/**
	 * Sends only from a master in a group of at least two. Each new send interrupts the previous
	 * sender thread and replaces it.
	 */
	public synchronized void sendUdpSync(boolean isTest, boolean isCall, CallContent<StyleBQueueTableModelB> obj, String testData) {
		try {
			if (mSyncGroup != null && isMaster && mSyncGroup.size() > 1) {
				String data = testData;
				if(!isTest){
					long mCallTime;
					// The call time tells slaves when to fall back to the table: with defaults, a
					// call gives 4000 plus 7000, or 11000 ms, and a non-call gives 15000 plus
					// 2000, or 17000 ms.
					if(isCall){
						mCallTime = this.CallTime + 7000;
					}else{
						mCallTime = this.ShowTime + 2000;
					}
					SyncModel tmp = new SyncModel(mSyncGroup_MD5, obj, isCall, mCallTime);
					data = GSONHelper.getInstance().toJson(tmp,
							new TypeToken<SyncModel>() {}.getType());
				}
				if (!TextUtils.isEmpty(data)) {
					if (mUdpSender != null) {
						mUdpSender.stopDataServer();
						mUdpSender = null;
					}
					mUdpSender = new UDPSender();
					mUdpSender.setData(data, obj);
					mUdpSender.start();
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}
	/**
	 * Gson serializes the instance fields, not the static tag; checkCode and the group MD5 let
	 * receivers reject packets from other senders or groups.
	 */
	class SyncModel {
		public static final String tag = "QueueData";
		private long mCallTime = 15000L;
		private boolean isCall = true;
		private String checkCode = "QueueData";
		private String SyncGroupModel_MD5;
		private CallContent<StyleBQueueTableModelB> obj;

		public SyncModel(String SyncGroupModel_MD5, CallContent<StyleBQueueTableModelB> obj, boolean isCall, long callTime) {
			this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
			this.mCallTime = callTime;
			this.obj = obj;
			this.isCall = isCall;
		}

		public String getSyncGroupMD5() {
			return this.SyncGroupModel_MD5;
		}
		public String getCheckCode() {
			return this.checkCode;
		}
		public CallContent<StyleBQueueTableModelB> getObj() {
			return this.obj;
		}
		public long getCallTime() {
			return this.mCallTime;
		}
		public void setCallTime(long callTime){
			this.mCallTime = callTime;
		}
		public boolean getIsCall(){
			return this.isCall;
		}
	}
	/**
	 * Returns false only if getSycGroup throws, which makes the background task retry. A later
	 * exception clears mSyncGroup but still returns true.
	 */
	public boolean initSyncGroup(Element element) {
		boolean result = false;
		IDataProvider mIDataProvider = element.getDataProvider();
		try {
			mSyncGroup = mIDataProvider.getSycGroup();
			result = true;
			if (mSyncGroup != null && mSyncGroup.size() > 0) {
				// The MD5 of the group's JSON is the group identity; devices accept each other's
				// packets only when their group lists serialize identically.
				mSyncGroup_MD5 = Utils.getMd5(GSONHelper.getInstance().toJson(mSyncGroup, new TypeToken<List<SyncGroupItem>>() {}.getType()));
				SyncGroupItem item;
				for (int i = 0; i < mSyncGroup.size(); i++) {
					item = mSyncGroup.get(i);
					// A device missing from the list keeps its current isMaster value, which
					// starts as true.
					if (mIDataProvider.getDeviceId().equals(item.getDeviceId())) {
						if (item.getState().equalsIgnoreCase("m")) {
							isMaster = true;
						} else {
							isMaster = false;
						}
						break;
					}
				}
			} else {
				isMaster = true;
			}
		} catch (Exception e) {
			mSyncGroup = null;
		}
		return result;
	}
	/**
	 * Replaces any running receiver, waiting for it to stop so two threads never try to bind PORT
	 * at once.
	 */
	public void startUdpReceive() {
		if (mUdpReceiver != null) {
			mUdpReceiver.stopDataServer();
			mUdpReceiver = null;
		}
		mUdpReceiver = new UDPReceiver();
		mUdpReceiver.start();

	}
	/**
	 * Both the check code, ignoring case, and the MD5 must match, and a device with no group MD5
	 * accepts nothing.
	 */
	public boolean isContain(SyncModel obj) {
		boolean result = false;
		if (obj == null) {
			return result;
		}
		String SyncGroupModel_MD5 = obj.getSyncGroupMD5();
		String checkCode = obj.getCheckCode();
		if (checkCode != null && checkCode.equalsIgnoreCase(SyncModel.tag) && mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(SyncGroupModel_MD5)) {
			result = true;
		}
		return result;
	}
	private static final int MSG_SEND_SYNC_TEST = 3;
	/**
	 * Every call restarts the countdown, so the test ping fires only after delayMillis with no
	 * newer call or all-done.
	 */
	private void sendUdpSyncTest(long delayMillis) {
		if (handler != null && mSyncGroup != null && mSyncGroup.size() > 1 && isMaster) {
			handler.removeMessages(MSG_SEND_SYNC_TEST);
			handler.sendEmptyMessageDelayed(MSG_SEND_SYNC_TEST, delayMillis);
		}

	}
	/**
	 * Reloads the table and returns to it like onAllDone, but without notifying observers or
	 * sending UDP.
	 */
	public void RefreshData(){
		if (this.queueTableView != null) {
			this.queueTableView.sendGetDataMsg(Utils.getRandomMs(0, 5));
		}
		if (this.handler != null) {
			this.handler.sendEmptyMessage(1);
		}
	}
	public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(Element... params) {
			boolean result = false;
			if(params == null || params.length < 1){
				return result;
			}
			// Retries every 10 s until initSyncGroup succeeds; an interrupt, such as cancel(true),
			// stops the loop with false.
			while(!result){
				result = initSyncGroup(params[0]);
				if(result){
					break;
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					break;
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
					startUdpReceive();
				}
				sendUdpSyncTest(0);
			}
			isInitDone = true;
		}
	}
	private static final int CALL_ALL_DONE = 2;
	public AsyncTaskSyncGroup mAsyncTaskSyncGroup;
}
