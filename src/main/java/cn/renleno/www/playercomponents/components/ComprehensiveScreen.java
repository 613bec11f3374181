/*
 * Turns incoming queue-call data into spoken calls and on-screen call displays. setElement reads
 * the element settings and then initView adds a full-size ComprehensiveScreenView child and sets
 * up the shared QueueCallUtilFactory voice engine, registering this object as its queue listener
 * under a per-instance tag. doAction accepts only "setdata"/"queuedata" actions of a matching room
 * type. updateData parses the JSON for that queue type into a display model inside a CallContent,
 * and addQueue hands it to the factory. The OnQueueListener callbacks onBefore and tranString
 * route each call to the screen for this device and supply its speech text. doDraw copies the
 * child's rendering into a caller's canvas from a non-main thread.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.medical.clinicroom_1.ClinicRoomModel;
import cn.renleno.www.models.medical.pharmacy_1.PharmacyCallDataModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.base.programdata.VoicerConfig;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.queuedata_1.QueueCallDataModel;
import cn.renleno.www.playercomponents.components.util.ComprehensiveScreenView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.OnQueueListener;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.QueueCallUtilFactory;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComprehensiveScreen extends BaseElementView implements
		OnQueueListener<CallContent<ComprehensiveScreenView.DataModel>>
{

	/**
	 * Set by play, pause and stop; doDraw does nothing while it is STOPED.
	 */
	State state = State.NONE;
	private Handler handler;
	private String deviceId = null;//设备ID
	/**
	 * Call duration in milliseconds; setElement replaces it with the "calltime" setting times
	 * 1000, so "5" gives 5000.
	 */
	private int CallTime = 4000;
	private boolean enableLanguageConfig = false;
	private long ShowTime=2000;
	private final Context context;
	private String callRoomType = "default";
	/**
	 * -1 accepts every queue type in doAction; 1, 2 or 3 restricts it to queuedata, pharmacy or
	 * clinicroom data.
	 */
	private int callRoomTypeInt = -1;
	private ComprehensiveScreenView screenView;
	private List<ItemData> items;
	/**
	 * A random UUID makes each instance's tag distinct, so several screens can register separate
	 * listeners with the shared factory, and release removes only this one.
	 */
	private final String QUEUE_TAG =  ComprehensiveScreen.class.getSimpleName()+ UUID.randomUUID();

	public ComprehensiveScreen(Context context) {
		super(context);
		this.context = context;
		// Bound to the main looper because doDraw posts the child's rendering here while its own
		// thread waits.
		handler = new Handler(Looper.getMainLooper());

	}

	@Override
	public void setElement(Element element) {
		try{
			super.setElement(element);
			// Registering as observer routes data actions to doAction; release undoes it.
			element.getDataProvider().addElementObserver(this);
			ElementData elementData = element.getElementData();
			try {
				// A missing or non-numeric value throws and is ignored, keeping the 4000 ms
				// default.
				CallTime = Integer.parseInt(elementData.get("calltime")) * 1000;
			} catch (Exception ignored) {

			}

			try {
				enableLanguageConfig = Boolean.parseBoolean(elementData.get("enableLanguageConfig"));
			} catch (Exception ignored) {

			}

			//多语言配置
			try {
				items = element.getElementData().getItems();
			}catch (Exception ignored){}
			//是否使用系统文字转语音
			try {
				isSysTts = Boolean.parseBoolean(elementData.get("isSysTts"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			//呼叫类型
			try {
				// A missing or unrecognized value leaves callRoomTypeInt at -1, so all queue types
				// are shown.
				callRoomType = elementData.get("callRoomType");
				if ("clinicroom".equals(callRoomType)) {
					callRoomTypeInt = 3;
				} else if ("pharmacy".equals(callRoomType)) {
					callRoomTypeInt = 2;
				}else if ("queuedata".equals(callRoomType)){
					callRoomTypeInt = 1;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			// Must follow the parsing above, because initView reads items, enableLanguageConfig
			// and isSysTts to pick the voice engine.
			initView(element);

		}catch (Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView(Element element){
		screenView = new ComprehensiveScreenView(getContext());
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		screenView.setLayoutParams(lparams);
		addView(screenView);
		screenView.setElement(element);

		//多语言设置
		List<VoicerConfig> voicerConfigs = new ArrayList<>();
		// An entry is kept only with a non-empty language and a positive times: language "en" with
		// times "2" gives VoicerConfig("en", 2), while times "abc" parses as 0 and is skipped.
		if (items != null && !items.isEmpty()) {
			for (ItemData itemData : items) {
				int times = 0;
				try {
					times = Integer.parseInt(itemData.get("times"));
				} catch (Exception ignored) {
				}
				String language = itemData.get("language");

				if (!TextUtils.isEmpty(language) && times > 0) {
					voicerConfigs.add(new VoicerConfig(language, times));
				}
			}
		}
		// XUNFEI is chosen only when language config is on, items exist and system TTS is off; any
		// other combination uses TEXTTOSPEECH with the same timings and configs.
		if (enableLanguageConfig &&  items != null && !items.isEmpty()&&
				!isSysTts) {
			QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.XUNFEI, ShowTime, CallTime, voicerConfigs);
		} else {
			QueueCallUtilFactory.getInstance().setData(getContext(), QueueCallUtilFactory.QueueCallUtilType.TEXTTOSPEECH, ShowTime, CallTime, voicerConfigs);
		}
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, ComprehensiveScreen.this);
		// Kept for onBefore, which compares it against each call's target devices.
		deviceId = element.getDataProvider().getDeviceId();
	}

	// ElementObserver接口的实现接口
	@Override
	public boolean doAction(ActionData action) {
		if (    "setdata".equals(action.get("action"))  //作处理动作
				&& "queuedata".equals(action.get("type")))//是队列类数据
		{
			QueueDataModel model = action.getQueuedatamodel();//从配置动作类中获取自呼数据类型
			// With callRoomType "pharmacy" (2), a model of type 3 is ignored and doAction returns
			// false.
			if (model != null && (callRoomTypeInt == -1 || callRoomTypeInt == model.getType())) {//当数据类型满足两者匹配条件时
				return updateData(model.getType(), model.getVersionCode(), model.getContent(), model.getSubType(),model.getIsCall()==1, model.getCallTimes());
			}
		}
		return false;
	}

	/**
	 * Returns true only when the JSON is non-empty, the screen view exists, subType is 1 and the
	 * payload parses to a non-null model; the call is then queued.
	 */
	private boolean updateData(int QueueType, int VersionCode, String dataJson, int subType, boolean isCall, int callTimes) {


		if (!TextUtils.isEmpty(dataJson) ) {
			Gson gson = GSONHelper.getInstance();//构建GSON类使用
			CallContent<ComprehensiveScreenView.DataModel> call = null;//这个模型是给语音转化类使用的

			if (screenView != null && subType == 1) {//子类型为1时进行语音呼叫展示
				call = new CallContent<>();//把数据转载入这个模型---等待装在语音播放队列中
				ComprehensiveScreenView.DataModel obj = new ComprehensiveScreenView.DataModel();//这个是给界面业务类使用的
				obj.setBlinkCount(screenView.getBlinkCount());
				// Animation is enabled only when the screen view reports a positive blink count.
				obj.setShowAnima(screenView.getBlinkCount() > 0);//有闪烁次数时展示动画

				switch (QueueType) {
					// Nothing is parsed here; the call is still queued with no content and a
					// hidden display.
					case -1:
						obj.setNotShow(true);
						break;
					case 1://排队叫号
					{
						QueueCallDataModel data = gson.fromJson(dataJson, new TypeToken<QueueCallDataModel>(){}.getType());
						if (data == null) {
							return false;
						}

						call.setContent(data.getCallContent());//设置call 呼叫的内容
						call.setToDevices(data.getToDevices());//设置call 呼叫的设备目标
						if (data.getCallPati() != null) {
							obj.setPatiName(data.getCallPati().getPatiName());
						}
						obj.setHideName(data.getHideName());
						String roomName = (data.getRoomName() == null) ? "" : data.getRoomName();
						String doctorId = (data.getDoctorId() == null) ? "" : data.getDoctorId();
						String doctorName = (data.getDoctorName() == null) ? "" : data.getDoctorName();
						obj.setContent(call.getContent());
						// Null fields become empty strings, so room "R2" with doctor id and name
						// missing gives the key "R2__".
						obj.setKey(roomName + "_" + doctorId + "_" + doctorName);
						// Call type 0 shows the call on screen; any other value hides it.
						int hideRoom = data.getCallType();
						if (hideRoom == 0) {
							obj.setNotShow(false);
						} else {
							obj.setNotShow(true);
						}
						break;
					}
					case 2://药房
					{
						PharmacyCallDataModel data = gson.fromJson(dataJson, new TypeToken<PharmacyCallDataModel>(){}.getType());
						if (data == null) {
							return false;
						}

						call.setContent(data.getCallContent());//设置call 呼叫的内容
						call.setToDevices(data.getToDevices());//设置call 呼叫的设备目标
						if (data.getCallPati() != null) {
							obj.setPatiName(data.getCallPati().getPatiName());
						}
						obj.setHideName(data.getHideName());
						obj.setContent(call.getContent());
						// Pharmacy calls use the room name alone as key and are always shown.
						obj.setKey(data.getRoomName());
						obj.setNotShow(false);
						break;
					}
					case 3://诊室
					{
						ClinicRoomModel data = gson.fromJson(dataJson, new TypeToken<ClinicRoomModel>(){}.getType());
						if (data == null) {
							return false;//不予展示
						}

						call.setContent(data.getCallContent());//设置call 呼叫的内容
						String roomName = (data.getRoomName() == null) ? "" : data.getRoomName();
						String doctorName = (data.getDocName() == null) ? "" : data.getDocName();
						int callType = data.getCallType();//呼叫类型,0为正常呼叫
						int status = data.getRoomStatus(); //诊室状态
						obj.setContent(call.getContent());//UI展示
						obj.setKey(roomName + "_" + doctorName);
						if (callType == 0) {//正常呼叫
							obj.setNotShow(false);//界面也展示
						} else {
							obj.setNotShow(true);//界面不展示
						}

						// Only the displayed text is cleared; call.getContent still holds the text
						// used for speech.
						if (status != 1 || data.getCallPati() == null) {
							obj.setContent("");//UI展示内容设为空
						}

						if (data.getCallPati() != null) {
							obj.setPatiName(data.getCallPati().getPatiName());
						}
						obj.setHideName(data.getHideName());
						break;
					}
					default:
						// An unknown type is still queued below, with no content set.
						ComponentLogWriter.getLogWriter().log(" QueueType: Unknown");
						break;
				}
				call.setObj(obj);//obj是视频展示UI的模型---最终转入call队列中给到文字转语音实现类使用
				addQueue(call, isCall, callTimes);
				return true;
			}
		}
		return false;
	}

	private void addQueue(CallContent<ComprehensiveScreenView.DataModel> data, boolean isCall, int callTimes) {
		if (data != null) {
			QueueCallVoicer.CallData<CallContent<ComprehensiveScreenView.DataModel>> callData=new QueueCallVoicer.CallData<>(data, isCall);
			// Clamps zero or negative counts to one; 3 stays 3.
			int times = callTimes < 1 ? 1 : callTimes;//至少呼叫一次
			QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, times);
		}
	}

	/**
	 * 本控制类都必须重载的事件接口实现
	 */

	@Override
	public void play() {
		state = State.PLAYING;
		screenView.play();
		screenView.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		screenView.pause();
	}

	@Override
	public void stop() {
		state = State.STOPED;

		// Hides this container before stopping the child.
		this.setVisibility(GONE);//设置可见状态
		screenView.stop();
		screenView.setVisibility(View.GONE);
	}

	@Override
	public void release() {
		if (handler != null) {
			// Clearing the handler also stops doDraw, which requires a non-null handler.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		screenView.release();
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		screenView = null;
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
		if (element != null) {
			// Removes every observer on this data provider, not only this element.
			element.getDataProvider().removeAllElementObservers();
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		// The bitmap is sized from the layout params, so width and height must be positive pixel
		// sizes; otherwise createBitmap throws and the exception is logged here.
		try {
			//当状态不为停止，且handler不为空下--进入执行
			if (state != State.STOPED
					&& handler != null) {
				// Must run off the main thread. On the main thread, the posted runnable cannot run
				// until this method returns, so the wait always times out.
				// Set by this call's main-thread runnable; the drawing thread polls it to know when the
				// off-screen copy is finished. A late runnable of an earlier call sets only its own.
				final AtomicBoolean flag=new AtomicBoolean(false);//异步绘制完成标记

				ViewGroup.LayoutParams params = this.getLayoutParams();
				Bitmap	bmp = Bitmap.createBitmap(params.width, params.height,Bitmap.Config.ARGB_8888);
				final Canvas tempC=new Canvas(bmp);
				//在主线程中绘制到临时画布
				handler.post(new Runnable() {
					@Override
					public void run() {
						try{
							screenView.doScreenPrt(tempC);
						}finally{
							flag.set(true);
						}
					}
				});
				// Polls up to 50 times at 100 ms, so the wait lasts at most about 5 seconds; an
				// interrupt ends it early.
				int times=50;
				while(!flag.get() && times>0){
					times--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				//绘制结束后,将截图bmp复制到目标画布中
				int[] location = new int[2];
				// The copy is placed at this view's position in the window, so the target canvas
				// is expected to cover the whole window.
				getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1], location[0]+ params.width,
						location[1]+params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);

				// Drawn even after a timeout, in which case the bitmap may still be blank or
				// partly drawn.
				canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
				// A still-pending main-thread copy keeps using bmp, so it is recycled only when done.
				if (flag.get()) {
					bmp.recycle();
				}

			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/*******************************CallVoice Start**********************************************************/
	@Override
	public void onBefore(CallContent<ComprehensiveScreenView.DataModel> obj, boolean isCall) {//在说话前呼叫回调
		if (obj != null) {
			ComprehensiveScreenView.DataModel data = obj.getObj();

			List<String> toDevices=obj.getToDevices();
			// A call with no target list is shown on every device; otherwise only the listed
			// devices show it.
			if(toDevices==null || toDevices.contains(deviceId)){//呼叫目标无，或者呼叫目标包含本设备
				screenView.onBefore(obj,isCall);
			}

		}
	}

	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<ComprehensiveScreenView.DataModel>> current, QueueCallVoicer.CallData<CallContent<ComprehensiveScreenView.DataModel>> next) {//说话后回调

	}

	@Override
	public void onAllDone() {//全部说完后回调
	}

	/**
	 * Produces the speech text: markup tags become two spaces, and the patient name is appended
	 * after "&#" unless the text already contains "&#".
	 */
	@Override
	public String tranString(CallContent<ComprehensiveScreenView.DataModel> content, boolean isEnglish) {
		String s = "";
		if (content != null) {
			s = content.getContent();
			if (!TextUtils.isEmpty(s)) {
				// Non-greedy match removes each tag separately, so "<b>No.5</b> go" becomes "
				// No.5   go".
				s = s.replaceAll("<.+?>", "  ");
				String suffix = "&#";
				if (!s.contains(suffix) && content.getObj() != null && !TextUtils.isEmpty(content.getObj().getPatiName()))//不存在&#且界面ui不为空且患者名不为空时
				{
					// For content "No.5 to room 2" and patient "Li" the result is "No.5 to room
					// 2&#Li".
					s += suffix + content.getObj().getPatiName();//追加患者名
				}

			} else {
				s = "";
			}
		}

		return s;
	}
	/*******************************CallVoice End************************************************************/
}
