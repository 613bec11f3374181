/*
 * Shows a surgery-status board and, when queue data arrives, announces patients and pops up a call
 * panel over the board. setElement reads the popup mode and then calls initView, which builds the
 * board, inflates the skin's call panel and registers this instance with the shared queue-call
 * factory under its own tag. doAction parses JSON content into call entries and queues them on
 * that factory, which calls onBefore, onAllDone and tranString back. onBefore and onAllDone post
 * messages so that handleMessage shows or hides the panel on the Handler's thread, and release
 * unregisters and clears pending messages.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelB;
import cn.renleno.www.models.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.SurgeryView;
import cn.renleno.www.playercomponents.components.util.SurgeryViewStyleA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.UUID;

public class Surgery extends BaseElementView implements OnQueueListener<CallContent<StyleASurgeryViewModelB>>, Handler.Callback{
	/**
	 * NONE is accepted by doAction like PLAYING, but PAUSED and STOPED are not.
	 */
	State state = State.NONE;
	private SurgeryView surgeryView;

	/**
	 * Bundle keys that carry the call text, room name and patient name from onBefore to
	 * handleMessage.
	 */
	private static final String key_callcontent = "callcontent";
	private static final String key_clinicroom = "clinicroom";
	private static final String key_name = "name";

	/**
	 * TABLE_GONE makes handleMessage fill in and show the call panel; TABLE_VISIABLE hides it.
	 */
	private static final int TABLE_GONE = 0;
	private static final int TABLE_VISIABLE = 1;

	/**
	 * Milliseconds handed to the queue factory; both default to 2000 and are replaced by the
	 * configured seconds times 1000.
	 */
	private int ShowTime = 2000;
	private int CallTime = 2000;
	/**
	 * Used only to choose how patient names are masked in the panel text.
	 */
	private CallSettingModel callSettingModel = CallSettingModel.getInstance();

	//呼叫信息View
	private View callView;
	//诊室名称控件
	private TextView clinicroomname;
	//正在叫号的人的名字控件
	private TextView zhengzaijiaohao_name;
	//自定义提示控件
	private TextView tv_definedtip;
	private Context mContext;
	private String skinColor;
	private Handler handler;
	/**
	 * A random UUID makes the tag unique per instance, so several boards register separately with
	 * the shared factory and removeOnQueueListener removes only this one.
	 */
	private final String QUEUE_TAG = Surgery.class.getSimpleName()+ UUID.randomUUID();
	/**
	 * "FullWindowPop" or "true" attaches the panel to the element's container, "hideWindowPop"
	 * never shows it, and any other value, including this default, places it inside this view.
	 */
	private String isFullScreen = "showWindowPop";
	
	public Surgery(Context context) {
		super(context);
		mContext = context;
		// Handler(Callback) binds to the constructing thread's looper, so handleMessage runs on
		// that thread.
		handler = new Handler(this);
	}

	@Override
	public void setElement(Element element) {
		try{
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try{
				// Read before initView because initCallView and play branch on it; an empty or
				// null value keeps the default.
				isFullScreen = TextUtils.isEmpty(elementData.get("isFullScreen"))?isFullScreen:elementData.get("isFullScreen");
			}catch (Exception excep){
			}
			// Any exception during setup is logged and swallowed, which can leave the element
			// partly built.
			initView(element);
		}catch (Exception e){
			ComponentLogWriter.getLogWriter().log(e);
        }
	}

	/**
	 * 初始化View(外观差异)
	 */
	private void initView(Element element) {
		String style = element.getElementData().get("style");
		if("styleA".equalsIgnoreCase(style)){
			// Both branches build the style A board, so every style value gives the same view.
			surgeryView = new SurgeryViewStyleA(mContext,"styleA");
		}else {
			surgeryView = new SurgeryViewStyleA(mContext,"styleA");
		}
		try {
			// Must be read before initCallView, which picks the panel layout from it.
			skinColor = element.getElementData().get("skincolor");
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		surgeryView.setLayoutParams(lparams);

		addView(surgeryView);

		// The board is added before initCallView, so in non-full-screen mode the panel, added
		// later, sits above it.
		surgeryView.setElement(element);

		//呼叫逻辑
		initCallView(element);
		ElementData elementData = element.getElementData();
		try {
			// Example: "5" gives 5000 ms; a missing or non-numeric value leaves the 2000 default.
			int tmpShowTime = Integer.parseInt(elementData.get("showtime"));
			ShowTime = tmpShowTime * 1000;
		} catch (Exception e) {
		}
		try {
			int tmpCallTime = Integer.parseInt(elementData.get("calltime"));
			CallTime = tmpCallTime * 1000;
		} catch (Exception e) {
		}
		QueueCallUtilFactory.getInstance().setData(mContext, QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime,CallTime, null);
		// Registering under QUEUE_TAG is what makes the factory call onBefore, onAllDone and
		// tranString for items queued with that tag.
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}

	/**
	 * 初始化呼叫弹窗(外观差异)
	 */
	private void initCallView( Element element){
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Skin names compare ignoring case; null or an unknown name falls through to the green
		// layout.
		if ("custom".equalsIgnoreCase(skinColor)){
			callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_custom, null);
		}else if ("pink".equalsIgnoreCase(skinColor)){
			callView = mInflater.inflate(R.layout.queuetableview_style_a_callview_pink, null);
		}else if("Khaki".equalsIgnoreCase(skinColor)){
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_khaki, null);
		}else if("copper".equalsIgnoreCase(skinColor)){
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_copper, null);
		}else if("brown".equalsIgnoreCase(skinColor)){
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_brown, null);
		}else if("blue".equalsIgnoreCase(skinColor)){
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_blue, null);
		}else if("green".equalsIgnoreCase(skinColor)){
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_green, null);
		}else{
			callView =  mInflater.inflate(R.layout.queuetableview_style_a_callview_green, null);
		}
		tv_definedtip = (TextView) callView.findViewById(R.id.defined_tip);
		clinicroomname = ((TextView) callView.findViewById(R.id.clinicroomname));
		zhengzaijiaohao_name = ((TextView) callView.findViewById(R.id.zhengzaijiaohao_name));
		// The panel starts hidden; only a TABLE_GONE message shows it.
		callView.setVisibility(View.GONE);
		if(isFullScreen.equalsIgnoreCase("FullWindowPop")||isFullScreen.equalsIgnoreCase("true")) {
			//全屏弹出
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
            callView.setLayoutParams(params);
			// Attaching to the element's container lets the panel cover the whole container rather
			// than only this view.
			element.getContainer().addView(callView);
		}else{
			//非全屏弹出
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			callView.setLayoutParams(lparams);
			addView(callView);
		}
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean handled = false;
		// The empty branch means any other action or type returns false without side effects.
		if ((!"setdata".equals(action.get("action")))|| (!"queuedata".equals(action.get("type")))){
		} else {
			QueueDataModel model = action.getQueuedatamodel();
			// Only type 5 models are used, and only while PLAYING or NONE; isCall == 1 becomes the
			// announce flag.
			if (model != null && 5 == model.getType()&& (state == State.PLAYING || state == State.NONE)) {
				handled = updateData(model.getContent(), model.getSubType(), model.getIsCall()==1, model.getVersionCode(), model.getCallTimes());
			}
		}
		return handled;
	}

	/**
	 * Returns true when content is non-empty, the board exists and subtype is 1, except when
	 * version 1 content parses to null. Version 1 content is a flat SurgeryModel that is converted
	 * here; any other version is a serialized CallContent.
	 */
	private boolean updateData(String content,int subtype,boolean iscall,int versionCode,int callTimes){
		boolean result = false;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = GSONHelper.getInstance();
			if (surgeryView != null && subtype == 1) {
				if (versionCode == 1) {
					SurgeryModel surgeryModel = gson.fromJson(content,new TypeToken<SurgeryModel>(){}.getType());
					if (surgeryModel == null) {
						return result;
					}
					CallContent<StyleASurgeryViewModelB> model = new CallContent<>();
					model.setContent(surgeryModel.getCallContent());
					model.setToDevices(null);
					StyleASurgeryViewModelB mStyleASurgeryViewModelB = new StyleASurgeryViewModelB();
					mStyleASurgeryViewModelB.setPatientName(surgeryModel.getName());
					mStyleASurgeryViewModelB.setRoomName(surgeryModel.getOproom());
					model.setObj(mStyleASurgeryViewModelB);
					// Call state 4 bypasses the queue: no voice and no panel, only the board is
					// told and refreshed with zero delay.
					if (surgeryModel.getCallState() == 4) {
						if (surgeryView != null) {
							surgeryView.speakBefore(content);
							surgeryView.sendGetDataMsg(0L);
						}
					} else {
						addQueue(model,iscall,callTimes);
					}
				} else {
					CallContent<StyleASurgeryViewModelB> model = gson.fromJson(content,
							new TypeToken<CallContent<StyleASurgeryViewModelB>>(){}.getType());
					// A null parse result is ignored by addQueue, but result is still set to true.
					addQueue(model,iscall,callTimes);
				}
				result = true;
			}
		}
		return result;
	}

	private void addQueue(CallContent<StyleASurgeryViewModelB> model,boolean iscall,int callTimes){
		if (model != null) {
			QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> callData = new QueueCallVoicer.CallData<>(model,iscall);
			// Example: 0 or -2 becomes 1, so each queued item is spoken at least once.
			if(callTimes <1){
				callTimes = 1;
			}
			QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG,callData,callTimes);
		}
	}

	@Override
	public void play() {
		state = State.PLAYING;
		surgeryView.play();
		surgeryView.setVisibility(View.VISIBLE);
		//控制窗口弹出时文字大小
		int width = Math.min(element.width,element.height);
		if("FullWindowPop".equalsIgnoreCase(isFullScreen)||"true".equalsIgnoreCase(isFullScreen)){
			width = Math.min(element.getContainer().getWidth(),element.getContainer().getHeight());
		}
		clinicroomname.setTextSize((width)/7);
		zhengzaijiaohao_name.setTextSize((width)/7);
		if(tv_definedtip!=null){
			tv_definedtip.setTextSize((width)/9);
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		surgeryView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		setVisibility(View.GONE);
		surgeryView.stop();
		surgeryView.setVisibility(View.GONE);
	}
	
	@Override
	public void release() {
		// The board is released before the views are removed; once it is null, no lifecycle call
		// should follow release.
		surgeryView.release();
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		if(handler!=null){
			// Drops pending show and hide messages so that none reaches handleMessage after
			// release.
			handler.removeCallbacksAndMessages(null);	
		}
		surgeryView = null;
		// Stops the factory from calling back into this released instance.
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = getLayoutParams();
				// The layout params must be positive pixel sizes or createBitmap throws and the
				// catch logs it; ARGB_8888 keeps transparency.
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);
				surgeryView.doScreenPrt(c);
				int[] location = new int[2];
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1],
						location[0] + params.width, location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
        }
	}

	@Override
	public boolean topMost() {
		return true;
	}

	/*---------------------呼叫逻辑-----------------------*/
	@Override
	public void onBefore(CallContent<StyleASurgeryViewModelB> obj, boolean isCall) {
		// Runs before each queued item is announced; when obj is null, no message is posted, but
		// the board still gets speakBefore with an empty string.
		String content = "";
		//主线程
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (obj != null) {
			content = obj.getContent();
			if(TextUtils.isEmpty(content)){
				content = "";
			}
			StyleASurgeryViewModelB mStyleASurgeryViewModelB = obj.getObj();
			// A null view model gives an empty room name and a null patient name, and a null name
			// skips masking in handleMessage.
			String clinicroom = mStyleASurgeryViewModelB != null ? mStyleASurgeryViewModelB.getRoomName() : "";
			if(TextUtils.isEmpty(clinicroom)){
				clinicroom = "";
			}
			bundle.putString(key_callcontent, content);
			bundle.putString(key_clinicroom, clinicroom);
			bundle.putString(key_name, mStyleASurgeryViewModelB != null ? mStyleASurgeryViewModelB.getPatientName() : null);

			msg.what = TABLE_GONE;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		if (surgeryView != null) {
			surgeryView.speakBefore(content);
			surgeryView.sendGetDataMsg(Utils.getRandomMs(0,5));
		}
	}

	/**
	 * Nothing happens between items; the panel keeps showing until the next onBefore replaces its
	 * text or onAllDone hides it.
	 */
	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> current,
						QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> next) {
	}

	@Override
	public void onAllDone() {
		if (surgeryView != null) {
			surgeryView.speakDone();
		}
		//主线程
		if (handler != null) {
			// The hide goes through the same handler, so it is handled after any show message
			// already queued.
			handler.sendEmptyMessage(TABLE_VISIABLE);
		}
	}

	@Override
	public String tranString(CallContent<StyleASurgeryViewModelB> obj, boolean isEnglish) {
		// Builds the text to speak. Example: content "<b>Room 3</b>" with patient name "X" yields
		// "Room 3&#X"; a null obj or empty content yields "".
		String trantoString = "";
		if (obj != null) {
			trantoString = obj.getContent();
			if (!TextUtils.isEmpty(trantoString)) {
				//过滤html标签
				trantoString = trantoString.replaceAll("<.+?>", "");
				//将名字加到后面
				if (!trantoString.contains("&#")&&obj.getObj()!=null&&!TextUtils.isEmpty(obj.getObj().getPatientName())) {
					// The name is appended only if the text has no "&#" yet, so it is added at
					// most once.
					trantoString += ("&#" + obj.getObj().getPatientName());
				}
			} else {
				trantoString = "";
			}
		}
		return trantoString;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case TABLE_GONE: {
				if (callView != null) {
					try {
						Bundle bundle = msg.getData();
						if (bundle != null) {
							// Strips the "{##" and "##}" markers but keeps the text between them,
							// so "{##X##}" becomes "X".
							String args = bundle.getString(key_callcontent).replace("{##","").replace("##}","");
							String patientName = bundle.getString(key_name);
							if (callSettingModel != null&& !TextUtils.isEmpty(patientName)){
								// Every occurrence of the patient name is replaced with the masked
								// form from Utils.hidePartName, using the configured name-hiding
								// setting.
								args = args.replaceAll(patientName, Utils.hidePartName(patientName, 0,callSettingModel.getIsHideNameDesc()));
							}
							Spanned spanned = Html.fromHtml(args);
							zhengzaijiaohao_name.setText(spanned);
							clinicroomname.setText(bundle.getString(key_clinicroom));
							// Cancels a hide posted by an earlier onAllDone so it cannot close the
							// panel just shown for the new call.
							handler.removeMessages(TABLE_VISIABLE);
							// In "hideWindowPop" mode the text is still updated, but the panel is
							// never shown.
							if (!isFullScreen.equalsIgnoreCase("hideWindowPop")) {
								callView.bringToFront();
								callView.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
				break;
			}
			case TABLE_VISIABLE: {
				if (callView != null) {
					callView.setVisibility(View.GONE);
				}
				break;
			}
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing here
		// because it is not overridden.
		return false;
	}
}
