/*
 * Hosts a pharmacy queue display: it builds one PharmacyView variant chosen by the element's
 * "style" data, puts a hidden call overlay above it, and feeds call data into the shared speech
 * queue. Data arrives through doAction, is parsed and filtered by target device in updateData, and
 * is queued through QueueCallUtilFactory under this instance's tag. The queue then calls back
 * onBefore, tranString and onAllDone. Overlay and view switching go through a Handler that uses
 * this object as its callback. setElement must run before play, pause, stop or doDraw, because
 * those use pharmacyView and the overlay's text views without null checks.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.clinicroom_1.Patient;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.medical.pharmacy_1.PharmacyCallDataModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.PharmacyView;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleA;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleB;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleC;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleD;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleE;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleF;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleG;
import cn.renleno.www.playercomponents.components.util.PharmacyViewStyleH;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Pharmacy extends BaseElementView implements
		Handler.Callback, OnQueueListener<CallContent<StyleAPharmacyViewModelB>> {

	/**
	 * Lifecycle state; doDraw draws nothing once it is STOPED.
	 */
	State state = State.NONE;

	/**
	 * Call overlay inflated from a skin-colored layout and added after pharmacyView, so it is the
	 * later child; it stays hidden until a TABLE_GONE message shows it.
	 */
	private View callView;
	private TextView clinicroomname;
	private TextView zhengzaijiaohao_name;

	private Context mContext;
	private static final String key_callcontent = "callcontent";
	private static final String key_clinicroom = "clinicroom";
	private static final String key_patient = "patient";
	/**
	 * Message codes for handleMessage: TABLE_GONE shows the overlay and hides the list,
	 * TABLE_VISIABLE reverses that, and CALL_ALL_DONE tells the view that speaking finished.
	 */
	private static final int TABLE_GONE = 0;
	private static final int TABLE_VISIABLE = 1;
	private static final int CALL_ALL_DONE = 2;
	private String skinColor;
	/**
	 * Masking setting passed to Utils.hidePartName; this class never assigns it, so it keeps the
	 * int default of 0.
	 */
	private int hideName;

	private PharmacyView pharmacyView;

	/**
	 * Handler(this) binds to the looper of the constructing thread and routes messages to
	 * handleMessage below.
	 */
	public Pharmacy(Context context) {
		super(context);
		mContext = context;
		handler = new Handler(this);
	}

	/**
	 * Set at the end of initView and compared against each call's target device list.
	 */
	private String deviceId = null;

	@Override
	public void setElement(Element element) {
		try {
			// 一定要设置
			super.setElement(element);
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Order matters: style view first, then the overlay on top of it, then timings, language items
	 * and the speech engine choice. A missing or unknown style falls back to style A.
	 */
	private void initView(Element element) {
		try {
			// 获取皮肤颜色
			skinColor = element.getElementData().get("skincolor");
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

		String style = element.getElementData().get("style");

		if ("styleA".equalsIgnoreCase(style)) {

			pharmacyView = new PharmacyViewStyleA(mContext, "styleA");

		} else if ("styleB".equalsIgnoreCase(style)) {

			pharmacyView = new PharmacyViewStyleB(mContext, "styleB");

		} else if ("styleC".equalsIgnoreCase(style)) {

			pharmacyView = new PharmacyViewStyleC(mContext, "styleC");

		} else if ("styleD".equalsIgnoreCase(style)) {

			pharmacyView = new PharmacyViewStyleD(mContext, "styleD");
		} else if ("styleE".equalsIgnoreCase(style)) {
			pharmacyView = new PharmacyViewStyleE(mContext, "styleA");
		} else if ("styleF".equalsIgnoreCase(style)) {
			pharmacyView = new PharmacyViewStyleF(mContext, "styleF");

		} else if ("styleG".equalsIgnoreCase(style)) {

			pharmacyView = new PharmacyViewStyleG(mContext, "styleG");
		} else if ("styleH".equalsIgnoreCase(style)) {
			pharmacyView = new PharmacyViewStyleH(mContext, "styleH");
		} else {
			pharmacyView = new PharmacyViewStyleA(mContext, "styleA");

		}
		// Registers the view in the data provider's pharmacy observer list, the same list
		// onAllDone notifies for style B speakers.
		element.getDataProvider().addPharmacyObserver(pharmacyView);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		pharmacyView.setLayoutParams(lparams);
		addView(pharmacyView);
		pharmacyView.setElement(element);
		// Called after addView(pharmacyView) so the overlay is added as the later child.
		initCallView();
		ElementData elementData = element.getElementData();
		try {
			// Seconds become milliseconds, e.g. "5" gives 5000; a missing or non-numeric value is
			// logged and the 3000 ms default stays.
			ShowTime = Integer.parseInt(elementData.get("showtime")) * 1000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try {
			enableLanguageConfig = Boolean
					.parseBoolean(elementData.get("enableLanguageConfig"));
		} catch (Exception e) {
		}
		try {
			items = element.getElementData().getItems();
		} catch (Exception e) {
		}
		try {
			isSysTts = Boolean
					.parseBoolean(elementData.get("isSysTts"));
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		// 设置发音配置
		List<VoicerConfig> voicerConfigs = new ArrayList<VoicerConfig>();
		// An item becomes a VoicerConfig only with a non-empty language and a positive "times";
		// for example, times "0" or "abc" leaves times at 0 or below, so the item is skipped.
		if (items != null && !items.isEmpty()) {
			for (ItemData itemData : items) {
				int times = 0;
				try {
					times = Integer.parseInt(itemData.get("times"));
				} catch (Exception e) {
				}
				String language = itemData.get("language");
				if (TextUtils.isEmpty(language) || times <= 0) {
					continue;
				}
				voicerConfigs.add(new VoicerConfig(language, times));
			}
		}
		// The TEXTTOSPEECH type is chosen when language config is off, there are no items, or
		// isSysTts is true; otherwise the XUNFEI type is used. The voicer list is passed either
		// way.
		if (!enableLanguageConfig || items == null || items.isEmpty() || isSysTts) {
			QueueCallUtilFactory.getInstance().setData(
					getContext(),
					QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH,
					ShowTime, CallTime, voicerConfigs);
		} else {
			QueueCallUtilFactory.getInstance().setData(getContext(),
					QueueCallUtilFactory.QueueCallUtilType.XUNFEI, ShowTime,
					CallTime, voicerConfigs);
		}
		// The random UUID in QUEUE_TAG gives each Pharmacy instance its own listener key in the
		// shared factory.
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
		deviceId = element.getDataProvider().getDeviceId();

	}

	/**
	 * "pink", "green" and "blue" pick matching overlay layouts; any other or null skin color gets
	 * the green one.
	 */
	private void initCallView() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if ("pink".equalsIgnoreCase(skinColor)) {
			callView = (View) mInflater.inflate(
					R.layout.pharmacyview_style_a_callview_pink, null);
		} else if ("green".equalsIgnoreCase(skinColor)) {
			callView = (View) mInflater.inflate(
					R.layout.pharmacyview_style_a_callview_green, null);
		} else if ("blue".equalsIgnoreCase(skinColor)) {
			callView = (View) mInflater.inflate(
					R.layout.pharmacyview_style_a_callview_blue, null);
		} else {
			callView = (View) mInflater.inflate(
					R.layout.pharmacyview_style_a_callview_green, null);
		}

		clinicroomname = (TextView) callView.findViewById(R.id.clinicroomname);
		zhengzaijiaohao_name = (TextView) callView
				.findViewById(R.id.zhengzaijiaohao_name);
		callView.setVisibility(View.GONE);
		callView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(callView);
	}

	/**
	 * Handles only "setdata" actions of type "queuedata". Queue type 2 goes through updateData.
	 * Type -1 is spoken directly from the raw content with the model's own repeat count, skipping
	 * the subtype and device checks. Anything else returns false.
	 */
	@Override
	public boolean doAction(ActionData action) {
		String actionName = action.get("action");
		String type = action.get("type");
		if ("setdata".equals(actionName) && "queuedata".equals(type)) {
			QueueDataModel model = action.getQueuedatamodel();
			if (model != null && 2 == model.getType()) {
				int versionCode = model.getVersionCode();
				String content = model.getContent();
				int subType = model.getSubType();
				boolean isCall = model.getIsCall() == 1;
				return updateData(versionCode, content, subType, isCall);
			} else if (model != null && -1 == model.getType()) {
				CallContent<StyleAPharmacyViewModelB> tmp = new CallContent<StyleAPharmacyViewModelB>();
				tmp.setContent(model.getContent());
				// The wrapper carries only text and has no view model, so onBefore gets null from
				// getObj() for these calls.
				QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>> callData = new QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>>(
						tmp, model.getIsCall() == 1, false);
				QueueCallUtilFactory.getInstance().addAndStartSpeak(
						QUEUE_TAG, callData,
						model.getCallTimes());
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when content is non-empty and the subtype matches the view's. For versions
	 * other than 1, a null parse result still returns true without queuing anything.
	 */
	private boolean updateData(int versionCode, String content, int subtype,
							   boolean iscall) {
		// 如果数据有效
		if (!TextUtils.isEmpty(content)) {
			Gson gson = GSONHelper.getInstance();
			if (pharmacyView!=null && subtype == pharmacyView.getSubType()) {
                CallContent<StyleAPharmacyViewModelB> model;
                // Version 1 payloads use the flat PharmacyCallDataModel and are copied field by
                // field into a CallContent that wraps a StyleAPharmacyViewModelB; other versions
                // are deserialized directly into that shape.
                if (versionCode == 1) {
                    PharmacyCallDataModel queueCallDataModel = gson.fromJson(content, (new TypeToken<PharmacyCallDataModel>() {
                    }).getType());
					if (queueCallDataModel == null) {
						return false;
					}
					model = new CallContent<>();
					model.setContent(queueCallDataModel.getCallContent());
					model.setToDevices(queueCallDataModel.getToDevices());
					StyleAPharmacyViewModelB obj = new StyleAPharmacyViewModelB();
					Patient patient = queueCallDataModel.getCallPati();
					// With no called patient, the queue number, name and status stay unset on the
					// view model.
					if (patient != null) {
						obj.setPatientId(patient.getPatiQueueNo());
						obj.setPatientName(patient.getPatiName());
						obj.setStatus(patient.getPatiStatus());
					}
					obj.setRoomName(queueCallDataModel.getRoomName());
					obj.setHideName(queueCallDataModel.getHideName());
					model.setObj(obj);
				} else {
					model = gson.fromJson(content, (new TypeToken<CallContent<StyleAPharmacyViewModelB>>() {
					}).getType());
				}
				if (model != null) {
					List<String> devices = model.getToDevices();
					// A call is dropped only when its list names other devices and this view is
					// not a speaker; e.g. toDevices ["d2"] on device "d1" is dropped by a
					// non-speaker but queued by a speaker. A null or empty list targets every
					// device.
					if (!(devices == null || devices.size() == 0 || devices
							.contains(deviceId)) && pharmacyView != null && !pharmacyView.isSpeaker()) {
						return false;
					}
					addQueue(model, iscall);
				}
				return true;
			}
		}
		return false;

	}

	/**
	 * Each call is queued with a repeat count of 1.
	 */
	private void addQueue(final CallContent<StyleAPharmacyViewModelB> model,
			final boolean iscall) {
		// 判断呼叫内容是否为空
		if (model != null) {
			QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>> callData = new QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>>(
					model, iscall);
			QueueCallUtilFactory.getInstance().addAndStartSpeak(
					QUEUE_TAG, callData, 1);
		}
	}

	@Override
	public void play() {
		state = State.PLAYING;
		pharmacyView.play();
		pharmacyView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		// Text size is one seventh of the element's smaller side using integer division, e.g.
		// 700x420 gives 420 / 7 = 60.
		int width = Math.min(element.width, element.height);
		clinicroomname.setTextSize(width / 7);
		zhengzaijiaohao_name.setTextSize(width / 7);
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		pharmacyView.pause();
	}

	@Override
	public void stop() {
		// doDraw returns early once this state is set, and both the host and the inner view are
		// hidden.
		state = State.STOPED;
		setVisibility(View.GONE);
		pharmacyView.stop();
		pharmacyView.setVisibility(View.GONE);
	}

	@Override
	public void release() {
		// After this, pharmacyView is null and the listener is removed from the shared queue; the
		// null checks in handleMessage and onAllDone cover messages that arrive later.
		pharmacyView.release();
		try {
			removeAllViews();
		} catch (Exception e) {
		}

		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
		pharmacyView = null;
	}

	/**
	 * Renders only the inner view into an offscreen ARGB bitmap sized from the layout params, then
	 * copies it onto the canvas at this view's window position. The params need positive concrete
	 * sizes: MATCH_PARENT is -1, which makes createBitmap throw, and that exception is caught and
	 * logged.
	 */
	@Override
	public void doDraw(Canvas canvas) {

		try {
			if (state == State.STOPED) {
				return;
			}

			ViewGroup.LayoutParams params = getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
					Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			pharmacyView.doScreenPrt(tempC);
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0]
					+ params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			// A new bitmap is allocated on every draw, so it is recycled right after copying.
			bmp.recycle();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * Returns false for every message code.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TABLE_GONE:
			if (callView == null || pharmacyView == null) {
				break;
			}
			try {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String callcontent = bundle.getString(key_callcontent);
					String patientName = bundle.getString(key_patient);
					// Each occurrence of the patient name in the call text is replaced by its
					// masked form before the text is rendered as HTML.
					if (!TextUtils.isEmpty(patientName)) {
						String hiddenName = Utils.hidePartName(patientName,
								hideName, pharmacyView.isHideNameDesc());
						callcontent = callcontent
								.replace(patientName, hiddenName);
					}
					zhengzaijiaohao_name.setText(Html.fromHtml(callcontent));
					clinicroomname.setText(bundle.getString(key_clinicroom));
					// Pending TABLE_VISIABLE messages are removed so an earlier switch-back cannot
					// hide this new overlay.
					handler.removeMessages(TABLE_VISIABLE);
					pharmacyView.setVisibility(View.GONE);
					// Stops the list's page timer while the overlay covers it.
					pharmacyView.cancelPageTimer();
					callView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			break;
		// 界面切换
		case TABLE_VISIABLE:
			if (callView != null && pharmacyView != null) {
				callView.setVisibility(View.GONE);
				pharmacyView.setVisibility(View.VISIBLE);
			}
			break;
		// Posted CallTime ms after the queue drains; see onAllDone.
		case CALL_ALL_DONE:
			if (pharmacyView != null) {
				pharmacyView.speakDone(null);
			}
			break;
		}
		return false;
	}

	private Handler handler;

	private List<ItemData> items;
	private boolean enableLanguageConfig = false;

	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>> current, QueueCallVoicer.CallData<CallContent<StyleAPharmacyViewModelB>> next) {
	}

	/**
	 * For style B, it requests new data after a random delay, switches back from the overlay, and
	 * notifies observers if this view is a speaker. Other styles clear the current call and then
	 * request data. In both cases any earlier CALL_ALL_DONE is removed first, so only the latest
	 * one fires, CallTime ms later.
	 */
	@Override
	public void onAllDone() {
		// 判断是哪种样式
		if (pharmacyView instanceof PharmacyViewStyleB) {
			// 切换下一个
			if (pharmacyView != null) {
				pharmacyView
						.sendGetDataMsg(Utils.getRandomMs(0, 5));
			}
			if (handler != null) {
				handler.obtainMessage(TABLE_VISIABLE).sendToTarget();
			}

			if (element != null && pharmacyView != null && pharmacyView.isSpeaker()) {
				element.getDataProvider()
						.noticePharmacyObservers(pharmacyView);
			}

		} else if (pharmacyView != null) {
			// 并且置空当前正在呼叫的记录
			pharmacyView.speakDone();
			pharmacyView
					.sendGetDataMsg(Utils.getRandomMs(6, 1));
		}
		handler.removeMessages(CALL_ALL_DONE);
		handler.sendEmptyMessageDelayed(CALL_ALL_DONE, CallTime);
	}

	/**
	 * Runs before each queued item is spoken. Only calls that are untargeted or that name this
	 * device reach the view; unlike updateData, the speaker flag plays no part here. Style B shows
	 * the overlay through a TABLE_GONE message, and other styles get speakBefore(model). Every
	 * accepted call then also gets speakBefore with its raw content.
	 */
	@Override
	public void onBefore(CallContent<StyleAPharmacyViewModelB> obj, boolean isCall) {
		// 判断播报内容是否为空
		if (obj != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();

			StyleAPharmacyViewModelB model = obj.getObj();
			List<String> devices = obj.getToDevices();
			String callcontent = obj.getContent();
			// Empty content and room name fall back to "", so the bundle carries non-null strings
			// for the replace and Html.fromHtml calls in handleMessage.
			if (TextUtils.isEmpty(callcontent)) {
				callcontent = "";
			}
			String clinicroom = model != null ? model.getRoomName() : null;
			if (TextUtils.isEmpty(clinicroom)) {
				clinicroom = "";
			}
			if ((devices == null || devices.size() == 0 || devices
					.contains(deviceId))) {
				if (pharmacyView instanceof PharmacyViewStyleA) {
					pharmacyView.speakBefore(model);
				} else if (pharmacyView instanceof PharmacyViewStyleB) {
					// 此处做的逻辑是在自己原有的后面拼接处将呼叫信息
					bundle.putString(key_callcontent, callcontent);
					bundle.putString(key_clinicroom, clinicroom);
					bundle.putString(
							key_patient,
							model != null ? model.getPatientName() : null);
					msg.what = TABLE_GONE;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					pharmacyView.speakBefore(model);
				}
				// 新添加最新说的内容
				pharmacyView
						.speakBefore(obj.getContent());

			}
		}
	}

	/**
	 * Builds the text to be spoken. A non-greedy match removes HTML tags, e.g. "<b>A12</b> to
	 * window 3" becomes "A12 to window 3". If no "&#" marker is present and a patient name is set,
	 * "&#" plus the name is appended.
	 */
	@Override
	public String tranString(CallContent<StyleAPharmacyViewModelB> obj, boolean isEnglish) {
		String result = "";
		if (obj != null) {
			result = obj.getContent();
			if (TextUtils.isEmpty(result)) {
				result = "";
			} else {
				result = result.replaceAll("<.+?>", "");
				if (!result.contains("&#") && obj.getObj() != null
						&& !TextUtils.isEmpty(obj.getObj().getPatientName())) {
					result += "&#" + obj.getObj().getPatientName();
				}
			}
		}
		return result;
	}

	/**
	 * Field initializers run before the constructor body, so the tag and the 3000 ms defaults
	 * exist before initView reads or overwrites them.
	 */
	private final String QUEUE_TAG = Pharmacy.class
			.getSimpleName() + UUID.randomUUID();
	private int ShowTime = 3000;
	private int CallTime = 3000;
}
