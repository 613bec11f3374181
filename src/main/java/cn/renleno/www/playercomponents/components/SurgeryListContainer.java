/*
 * Receives surgery call records from "setdata" queue-data actions, turns each into a CallContent,
 * and enqueues it with the shared voice-queue utility under a key unique to this instance. The
 * queue then calls back into this view: onBefore refreshes child lists when the call text changes,
 * masks the patient name according to call settings, and posts a show message to the Handler.
 * onAllDone posts a hide message, and handleMessage asks the element's data provider to show or
 * hide the call window. The playback state controls background loading and off-screen drawing.
 * release unregisters the queue listener and drops pending messages.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelB;
import cn.renleno.www.models.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class SurgeryListContainer extends BaseElementView implements OnQueueListener<CallContent<StyleASurgeryViewModelB>>, Handler.Callback {

	private ImageView mBackground;

	/**
	 * Playback state: play loads the background only when entering PLAYING, and doDraw draws
	 * nothing once the state is STOPED.
	 */
	State state = State.NONE;

	/**
	 * Set from the data provider in setElement; onBefore skips showing a call whose target device
	 * list is non-null and does not contain this id.
	 */
	private String deviceId = null;
	
	private Context context;
	
	/**
	 * Content of the previous call seen by onBefore; starts null, so the first call always
	 * refreshes, even one with empty content, because TextUtils.equals("", null) is false.
	 */
	private String lastContent;
	
	private CallSettingModel callSettingModel = CallSettingModel.getInstance();
	
	/**
	 * Class simple name plus a random UUID, so two instances never share a key in the queue
	 * factory.
	 */
	private final String QUEUE_TAG = SurgeryListContainer.class.getSimpleName() + UUID.randomUUID();
	
	private Handler handler;
	
	/**
	 * Set true on a show message and false on hide or all-done messages.
	 */
	private boolean isCallWin = false;
	
	private static final int CALL_WIN_SHOW = 0;
	
	private static final int CALL_WIN_HIDE = 1;
	
	/**
	 * Bundle key under which onBefore passes the CallWinModel to handleMessage.
	 */
	private static final String KEY_CALL_WIN_MODEL = "callWinModel";
	
	private static final int CALL_ALL_DONE = 2;

	public SurgeryListContainer(Context context) {
		super(context);
		this.context = context;
		// The Handler uses the looper of the thread that builds this view, so show and hide calls
		// posted from queue callbacks run on that thread.
		handler = new Handler(this);
	}

	public void setElement(Element element) {
		try {
			super.setElement(element);
			element.getElementData();
			// Any exception here or in initView is logged, and the view is then left without its
			// background or queue registration.
			deviceId = element.getDataProvider().getDeviceId();
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView(Element element) {
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);
		
		// After registration, items added under QUEUE_TAG drive onBefore, tranString and onAllDone
		// on this instance.
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}

	@Override
	public boolean doAction(ActionData action) {
		if ("setdata".equals(action.get("action")) && "queuedata".equals(action.get("type"))) {
			QueueDataModel model = action.getQueuedatamodel();
			// Only queue data of type 5 is handled; every other action returns false.
			if (model != null && 5 == model.getType()) {
				// isCall 1 means a spoken call, and any other value is passed as false.
				return updateData(model.getContent(), model.getSubType(), model.getIsCall() == 1 ? true : false, model.getVersionCode(), model.getCallTimes());
			}
		}
		return false;
	}
	
	/**
	 * Returns true only for non-empty content with subtype 1, and in the versionCode 1 path only
	 * when the record parses to a non-null SurgeryModel.
	 */
	private boolean updateData(String content, int subtype, boolean iscall, int versionCode, int callTimes) {
		boolean flag = false;
		if (!TextUtils.isEmpty(content)) {
			Gson gson = GSONHelper.getInstance();
			CallContent<StyleASurgeryViewModelB> model;
			if(subtype == 1){
				// Version 1 sends a flat SurgeryModel, which is rebuilt into a CallContent holding
				// the patient name and room; other versions send CallContent JSON directly.
				if (versionCode == 1) {
					SurgeryModel surgeryModel = gson.fromJson(content, new TypeToken<SurgeryModel>() {}.getType());
					if(surgeryModel == null){
						return flag;
					}
					model = new CallContent<>();
					model.setContent(surgeryModel.getCallContent());
					// A null target list makes onBefore show the call on every device.
					model.setToDevices(null);
					StyleASurgeryViewModelB styleASurgeryViewModelB = new StyleASurgeryViewModelB();
					styleASurgeryViewModelB.setPatientName(surgeryModel.getName());
					styleASurgeryViewModelB.setRoomName(surgeryModel.getOproom());
					model.setObj(styleASurgeryViewModelB);
					// Call state 4 only refreshes the child lists, and nothing is queued.
					if (surgeryModel.getCallState() == 4) {
						RefreshData();
					} else {
						addQueue(model, iscall, callTimes);
					}
				}else{
					model = gson.fromJson(content, new TypeToken<CallContent<StyleASurgeryViewModelB>>() {}.getType());
					// If the JSON parses to null, addQueue ignores it, but the flag still becomes
					// true.
					addQueue(model, iscall, callTimes);
				}
				flag = true;
			}
		}
		return flag;
	}
	
	private void addQueue(CallContent<StyleASurgeryViewModelB> model, boolean iscall, int callTimes){
		if (model != null) {
			QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> callData = new QueueCallVoicer.CallData<>(model, iscall);
			// Play count is clamped to at least 1: callTimes 0 or -3 gives 1, and 2 stays 2.
			int i = callTimes < 1 ? 1 : callTimes;
			QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, i);
		}
	}

	@Override
	public void play() {
		setVisibility(VISIBLE);
		// Repeated play calls while already PLAYING do not reload the background.
		if (state != State.PLAYING) {
			setTellerBackground(mBackground);
			mBackground.setVisibility(VISIBLE);
		}
		
		state = State.PLAYING;
	}

	private void setTellerBackground(ImageView mBackground) {
		String src;
		src = element.getElementData().get("background");
		try {
			// A missing or unparseable color is swallowed, leaving the earlier background color,
			// which initView sets to transparent.
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}

		if (!TextUtils.isEmpty(src)) {
			String url;
			// The image path is the provider's file prefix followed by src; the image is loaded
			// only if the file exists, resized to the element's size.
			url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
			}
		}
	}

	@Override
	public void pause() {
		// Only the state changes; the queue keeps speaking and posting window messages.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		// Hides the view but leaves the queue listener registered, so calls still arrive after
		// stop.
		setVisibility(GONE);
		mBackground.setVisibility(GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		if (handler != null) {
			// Clears queued show and hide messages so none reaches the data provider after
			// release.
			handler.removeCallbacksAndMessages(null);
		}
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
	}
	
	/**
	 * Renders this view into an ARGB bitmap the size of its layout params, then copies it to the
	 * view's window position on the given canvas; failures, such as non-positive sizes, are
	 * logged.
	 */
	public void doDraw(final Canvas canvas) {
		try {
			if (state == State.STOPED) {
				return;
			}
			ViewGroup.LayoutParams params = this.getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);

			Canvas tempC = new Canvas(bmp);
			this.draw(tempC);

			int[] location = new int[2];
			this.getLocationInWindow(location);

			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			Paint p = new Paint();
			canvas.drawBitmap(bmp, srcRect, destRect, p);
			bmp.recycle();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	@Override
	public boolean topMost() {
		return true;
	}	
	
	private void showCall(CallWinModel callWinModel) {
		// A null model is ignored, so no window is shown.
		if(callWinModel != null){
			IDataProvider dataProvider = element.getDataProvider();
			dataProvider.showCall(callWinModel);
		}
	}

	private void hideCall() {
		IDataProvider dataProvider = element.getDataProvider();
		dataProvider.hideCall();
	}

	@Override
	public void onBefore(CallContent<StyleASurgeryViewModelB> obj, boolean isCall) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if(obj != null){
			String content = obj.getContent();
			content = TextUtils.isEmpty(content) ? "" : content;
			String contentEn = obj.getContentEn();
			contentEn = TextUtils.isEmpty(contentEn) ? "" : contentEn;
			/*
			 * 相邻呼叫内容刷新数据 
			 */
			if(!TextUtils.equals(content, lastContent)){
				lastContent = content;
				RefreshData();
			}
			//开始队列呼叫处理
			StyleASurgeryViewModelB mStyleASurgeryViewModelB = obj.getObj();
			List<String> deviceIds = obj.getToDevices();
			if(deviceIds != null && !deviceIds.contains(deviceId)){
				return;
			}
			if (callSettingModel != null) {
				// Each occurrence of the full patient name in both texts is replaced by the masked
				// form, but only when hidePartName returns a non-empty string.
				if (mStyleASurgeryViewModelB != null && !TextUtils.isEmpty(mStyleASurgeryViewModelB.getPatientName())) {
					String call = Utils.hidePartName(mStyleASurgeryViewModelB.getPatientName(), 0, callSettingModel.getIsHideNameDesc());
					if(!TextUtils.isEmpty(call)){
						content = content.replace(mStyleASurgeryViewModelB.getPatientName(), call);
						contentEn = contentEn.replace(mStyleASurgeryViewModelB.getPatientName(), call);
					}
				}
			}
			CallWinModel callWinModel = CallWinModel.fromStyleASurgeryViewModelB(mStyleASurgeryViewModelB, content, contentEn);
			bundle.putSerializable(KEY_CALL_WIN_MODEL, callWinModel);
			msg.what = CALL_WIN_SHOW;
			msg.setData(bundle);
			// Shown through the Handler so that showCall runs on the Handler's thread.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Calls update only on direct child TableContainer or ScrollContainer views whose urlType is
	 * "surgerycontainer", ignoring case; other children are left alone.
	 */
	public void RefreshData() {
		if (element != null) {
			List<Element> children = element.getChildren();
			if (children != null && children.size() != 0) {
				for (Element child : children) {
					if (child != null && child.getView() != null) {
						if (child.getView() instanceof TableContainer) {
							TableContainer tableContainer = (TableContainer) child.getView();
							String urlType = tableContainer.getUrlType();
							if ("surgerycontainer".equalsIgnoreCase(urlType)) {
								tableContainer.update();
							}
						} else if (child.getView() instanceof ScrollContainer) {
							ScrollContainer scrollContainer = (ScrollContainer) child.getView();
							String urlType = scrollContainer.getUrlType();
							if ("surgerycontainer".equalsIgnoreCase(urlType)) {
								scrollContainer.update();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onAllDone() {
		if (handler != null) {
			// Posts CALL_WIN_HIDE, so the window is hidden on the Handler thread.
			handler.sendEmptyMessage(CALL_WIN_HIDE);
		}
	}
	
	@Override
	public String tranString(CallContent<StyleASurgeryViewModelB> obj, boolean isEnglish) {
		String result = "";
		if (obj != null) {
			result = obj.getContent();
			if (!TextUtils.isEmpty(result)) {
				/*
				 * 提取并过滤标签 
				 */
				result = result.replaceAll("<.+?>", "");
				if (!result.contains("&#")) {
					if (obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientName())) {
						result += "&#" + obj.getObj().getPatientName();
					}
				}
			} else {
				result = "";
			}
		}
		return result;
	}

	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> current, QueueCallVoicer.CallData<CallContent<StyleASurgeryViewModelB>> next) {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hide messages carry an empty bundle, so callWinModel is null there and is not used.
		Bundle bundle = msg.getData();
		CallWinModel callWinModel = (CallWinModel)bundle.getSerializable(KEY_CALL_WIN_MODEL);
		switch (msg.what) {
			case CALL_WIN_SHOW :
				isCallWin = true;
				showCall(callWinModel);
				break;
			case CALL_WIN_HIDE :
				isCallWin = false;
				hideCall();
				break;
			// Routes through onAllDone, which posts CALL_WIN_HIDE, so the window is hidden on the
			// next message rather than here.
			case CALL_ALL_DONE :
				isCallWin = false;
				onAllDone();
				break;
			default : 
				break;
		}
		return false;
	}
}
