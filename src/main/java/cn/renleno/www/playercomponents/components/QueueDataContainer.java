/*
 * Turns incoming queue-call data into spoken calls and call pop-up windows, and mirrors those
 * calls to the other devices of a sync group over UDP. setElement registers this view as an
 * observer and queue listener and starts a background task that loads the group and decides
 * whether this device is master; doAction drops type 1 and 2 data until that task finishes. The
 * call utility calls back onBefore and onAllDone, which post show and hide messages to the Handler
 * and, on a master, broadcast a SyncModel to the other members. A non-master runs a UDPReceiver
 * that replays received calls and closes them after the time the sender gives. While a master is
 * active, a test packet is rescheduled every 37 seconds.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.medical.clinicroom_1.Patient;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelB;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.queuedata_1.QueueCallDataModel;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class QueueDataContainer extends BaseElementView implements Handler.Callback, OnQueueListener<CallContent<StyleBQueueTableModelB>> {
	
	/**
	 * Bundle key under which onBefore stores the CallWinModel and handleMessage reads it back.
	 */
	private static final String KEY_CALL_WIN_MODEL = "callWinModel";
	
	/**
	 * Message codes for handleMessage; CALL_ALL_DONE is also posted with a delay by the receiver,
	 * so that a mirrored call closes when its sender-given time runs out.
	 */
	private static final int CALL_WIN_SHOW = 0;
	private static final int CALL_WIN_HIDE = 1;
	private static final int CALL_ALL_DONE = 2;
	
	private static final int TEST_SYNC_UDP_SIGN = 3; // conformity flag
	/**
	 * Each handled test message reposts itself with this delay, so the packet repeats for as long
	 * as the cycle is not removed.
	 */
	private static final long DELAY_TIME_TEST_SYNC_UDP = 37 * 1000; // default delay --- 37 seconds
	
	/**
	 * UDPReceiver binds this port and UDPSender sends to it, so every group member must use the
	 * same value.
	 */
	private static final int PORT = 60006; // port
	
	/**
	 * Null until initSyncGroup succeeds; it is written on the AsyncTask background thread and read
	 * by the handler, sender and receiver code.
	 */
	public List<SyncGroupItem> mSyncGroup; //synchronous group initialization data
	public AsyncTaskSyncGroup mAsyncTaskSyncGroup; //synchronous group asynchronous load data
	/**
	 * isContain accepts only packets whose hash matches this one, so devices holding different
	 * group lists ignore each other.
	 */
	private String mSyncGroup_MD5; // MD5 of the sync group data
	/**
	 * doDraw skips drawing only in STOPED, and play reloads the background only when the state is
	 * not already PLAYING.
	 */
	State state = State.NONE;
	public UDPSender mUdpSender = null;
	public UDPReceiver mUdpReceiver = null;
	
	private Context context;
	private Handler handler;
	private ImageView mBackground;
	/**
	 * Content of the last call shown; onBefore refreshes the bound child lists only when new
	 * content differs from it.
	 */
	private String lastContent;
	/**
	 * Set in onPostExecute whether or not the group loaded; until then doAction logs and drops
	 * type 1 and 2 data.
	 */
	private boolean isInitDone = false;
	
	private String deviceId = null;
	
	private CallSettingModel callSettingModel = CallSettingModel.getInstance();
	/**
	 * ShowTime and CallTime are the bases of the hold times that sendUdpSync sends to receivers.
	 */
	private int ShowTime = 15000;
	private int CallTime = 4000;
	/**
	 * True while a call window is shown; the receiver uses it to decide whether an end-of-call
	 * packet must close a window.
	 */
	private boolean isCallWin = false;
	
	/**
	 * The random suffix makes the tag unique for each instance, so several containers can register
	 * separate listeners with the shared QueueCallUtilFactory.
	 */
	private final String QUEUE_TAG = QueueDataContainer.class.getSimpleName() + UUID.randomUUID();
	/**
	 * When true, type -1 voice-only messages in doAction are ignored.
	 */
	private boolean isDisableVoicePrompts = false;
	
	private boolean mIsTimelyCall = false;
	
	private boolean flag = false;
	
	/**
	 * Defaults to true, so a device without a group acts alone; initSyncGroup sets it from the
	 * group entry's state.
	 */
	public boolean isMaster = true; // 是否是主屏幕
	
	/**
	 * The Handler gets this view as its callback, so posted messages run handleMessage on the
	 * looper of the thread that builds the view.
	 */
	public QueueDataContainer(Context context) {
		super(context);
		this.context = context;
		handler = new Handler(this);
	}
	
	/**
	 * Steps in the first try block depend on their order; if one throws, the rest of that block is
	 * skipped but is logged, and the flag reads and the listener registration below still run.
	 */
	@Override
	public void setElement(Element element) {
		
		try {
			super.setElement(element);
			element.getDataProvider().addElementObserver(this);
			initView(element);
			
			deviceId = element.getDataProvider().getDeviceId();
			
			mAsyncTaskSyncGroup = new AsyncTaskSyncGroup(); // asynchronous initialization synchronization group
			mAsyncTaskSyncGroup.execute(element);
			
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
		//wait voice switch
		try {
			// Boolean.parseBoolean gives false for a missing key or any value other than "true" in
			// any case, so the flag is off unless set explicitly.
			isDisableVoicePrompts = Boolean.parseBoolean(element.getElementData().get("isDisableVoicePrompts"));
		} catch (Exception e) {
		}
		
		// timely call: clear the pending queue before each new call
		try {
			mIsTimelyCall = Boolean.parseBoolean(element.getElementData().get("isTimelyCall")); // 默认false
		} catch (Exception e) {
		}
		
		// Registers this instance under QUEUE_TAG, the same tag used in addAndStartSpeak, so the
		// shared call utility can reach onBefore, onAllDone and tranString; release removes it.
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(Element element) {
		mBackground = new ImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);
	}
	
	@Override
	public boolean doAction(ActionData action) {
		if ("setdata".equals(action.get("action"))) {
			if ("queuedata".equals(action.get("type"))) {
				QueueDataModel model = action.getQueuedatamodel();
				
				if (model != null // not empty
						&& (1 == model.getType() || 2 == model.getType())) {
					
					if (isInitDone) {
						// On a non-master screen iscall is always passed as false, so only the
						// master honours the model's isCall flag; callTimes is passed unchanged on
						// both paths.
						return  (isMaster)? updateData(model.getVersionCode(), model.getContent(), model.getSubType(), (model.getIsCall() == 1)? true : false, model.getCallTimes()) : updateData(model.getVersionCode(), model.getContent(), model.getSubType(), false, model.getCallTimes());
					} else {
						ComponentLogWriter.getLogWriter().log("init no done");
					}
					
				} 
				
				//wait voice JSON message
				else if ((!isDisableVoicePrompts) && (model != null && -1 == model.getType())) {
					
					// Only the content is set and obj stays empty, so tranString has no patient
					// name to append to this text.
					CallContent<StyleBQueueTableModelB> tmp = new CallContent<StyleBQueueTableModelB>();
					tmp.setContent(model.getContent());
					
					QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> callData = new QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>>(tmp, (model.getIsCall() == 1)? true : false, false);
					// A count of zero or less becomes 1; for example 0 gives 1 and 3 stays 3.
					QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, (model.getCallTimes() <= 0)?1:model.getCallTimes());
					return true;
				}
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private boolean updateData(final int versionCode, String content, int subtype, boolean iscall, int callTimes) {
		boolean result = false;
		
		if (!TextUtils.isEmpty(content)) {
			Gson gson = GSONHelper.getInstance();
			CallContent<StyleBQueueTableModelB> model = null;
			
			if (1 == versionCode) { //version 1 data format
				QueueCallDataModel queueCallDataModel = gson.fromJson(content, new TypeToken<QueueCallDataModel>(){}.getType());
				// Gson yields null for content such as "null"; the method then returns false
				// without queuing.
				if (queueCallDataModel == null) return result;
				
				model = new CallContent<StyleBQueueTableModelB>();
				model.setContent(queueCallDataModel.getCallContent());
				model.setContentEn(queueCallDataModel.getCallContentEn());
				model.setToDevices(queueCallDataModel.getToDevices());
				
				StyleBQueueTableModelB obj = new StyleBQueueTableModelB();
				obj.setCallType(queueCallDataModel.getCallType());
				Patient patient = queueCallDataModel.getCallPati();
				// The id and names are copied only when a calling patient is present; otherwise
				// they stay unset.
				if (patient != null) {
					obj.setPatientId(patient.getPatiQueueNo());
					obj.setPatientName(patient.getPatiName());
					obj.setPatientNameEn(patient.getPatiinfoNameEn());
				}
				
				obj.setRoomStatus(queueCallDataModel.getRoomStatus());
				obj.setNextTips(queueCallDataModel.getNextTips());
				obj.setRoomName(queueCallDataModel.getRoomName());
				obj.setRoomNameEn(queueCallDataModel.getRoomNameEn());
				obj.setHideName(queueCallDataModel.getHideName());
				
				Patient nextPati = queueCallDataModel.getNextPati();
				if (nextPati != null) {
					obj.setNextPatientName(nextPati.getPatiName());
				}
				
				Patient endPati = queueCallDataModel.getEndPati();
				if (endPati != null) {
					obj.setEndPati(endPati);
				}
				model.setObj(obj);
			} else { //other versions
				model =  gson.fromJson(content, new TypeToken<CallContent<StyleBQueueTableModelB>>(){}.getType());
			}
			
			addQueue(model, iscall, callTimes);
			result = true;
		}
		
		return result;
	}

	//add queue and call-voice
	private void addQueue(CallContent<StyleBQueueTableModelB> model, boolean iscall, int callTimes) {
		
		if (model != null) {
			QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> callData = new QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>>(model, iscall);
			
			if (callTimes < 1) callTimes = 1; //default number of calls-setting
			
			//clear historical data-no waiting for queue
			if (mIsTimelyCall) {
				QueueCallUtilFactory.getInstance().clearQueue();
			}
			
			//determine if it contains English characters
			if (model.getObj() != null && !TextUtils.isEmpty(model.getObj().getPatientNameEn())) {
				callData.isHasEnglishContent = true;
			}
			
			QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, callTimes);
		}
	}
	
	@Override
	public void play() {
		setVisibility(VISIBLE);
		if (state != State.PLAYING) {
			setTellerBackground(mBackground);
			mBackground.setVisibility(VISIBLE);
		}
		state = State.PLAYING;
	}

	/**
	 * A missing or invalid backgroundColor makes Color.parseColor throw; the exception is
	 * swallowed, so the view stays transparent. The image path is the provider's file prefix plus
	 * the background value, and it is loaded, resized to the element size, only if that file
	 * exists.
	 */
	private void setTellerBackground(ImageView mBackground) {
		String src = element.getElementData().get("background");
		try {
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(src)) {
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
			}
		}
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(GONE);
		mBackground.setVisibility(GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		if (handler != null) {
			handler.removeMessages(TEST_SYNC_UDP_SIGN); //remove synchronized test signal
		}
		
		try {
			if (mUdpSender != null) {
				mUdpSender.stopDataServer(); // stop send
				mUdpSender = null;
			}
		} catch (Exception e) {}
		try {
			if (mUdpReceiver != null) {
				mUdpReceiver.stopDataServer(); //off receive
				mUdpReceiver = null;
			}
		} catch (Exception e) {}
		
		if (mAsyncTaskSyncGroup != null) {
			mAsyncTaskSyncGroup.cancel(true);
			mAsyncTaskSyncGroup = null;
		}
		
		try {
			removeAllViews();
		} catch (Exception e) {}
		
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG); // delete notification listener
		if (element != null) {
			element.getDataProvider().removeAllElementObservers(); // remove all observers
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				this.draw(tempC);
				int location[] = new int[2];
				this.getLocationInWindow(location);
				
				Rect destRect = new Rect(location[0], location[1], (location[0] + params.width), (location[1] + params.height));
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				// The temporary bitmap is recycled after every draw, so a fresh one is allocated
				// on each call.
				bmp.recycle(); //recycle stuff
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
	
	// show / hide call pop-up
	private void showCall(CallWinModel callWinModel) {
		if (null != callWinModel) {
			IDataProvider dataProvider = element.getDataProvider();
			dataProvider.showCall(callWinModel);
		}
	}
	
	private void hideCall() {
		IDataProvider dataProvider = element.getDataProvider();
		dataProvider.hideCall();
	}

	@Override
	public boolean handleMessage(Message msg) {
		CallWinModel callWinModel = (CallWinModel) msg.getData().getSerializable(KEY_CALL_WIN_MODEL);
		
		switch (msg.what) {
		case CALL_WIN_SHOW:
			isCallWin = true;
			showCall(callWinModel);
			break;
			
		case CALL_WIN_HIDE:
			isCallWin = false;
			hideCall();
			break;
			
		// Runs onAllDone, which posts CALL_WIN_HIDE, notifies the observers and, on a master,
		// sends the end-of-call packet.
		case CALL_ALL_DONE:
			isCallWin = false;
			onAllDone(); 
			break;
			
		case TEST_SYNC_UDP_SIGN: //conformance detection
			sendUdpSync(true, true, null, "I'm testing!"); // sync test data
			// Reposting here keeps the test cycle going; the sendUdpSyncTest calls in onBefore and
			// onAllDone push it back after each real call.
			handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, DELAY_TIME_TEST_SYNC_UDP); //set the retest period
			break;
			
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onBefore(CallContent<StyleBQueueTableModelB> obj, boolean isCall) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (null != obj) {
			String content = obj.getContent();
			// Null content becomes "", so the equals check and the replace calls below cannot meet
			// null.
			if (TextUtils.isEmpty(content))content="";
			String contentEn = obj.getContentEn();
			if (TextUtils.isEmpty(contentEn))contentEn="";
			
			if (!content.equals(lastContent)) {
				lastContent = content;
				RefreshData();
			}
			StyleBQueueTableModelB styleBModel = obj.getObj();
			
			sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
			// On a non-master, sendUdpSync returns at once, so mirrored calls are not sent on
			// again.
			sendUdpSync(false, isCall, obj, null); // notify other clients
			List<String> devices = obj.getToDevices();
			//show only when this device is a target of the call
			if (null == devices || devices.size() == 0 || devices.contains(deviceId)) {
				// The patient name is swapped for its masked form in both texts, using the hide
				// setting from CallSettingModel; an empty masked result leaves the texts
				// unchanged.
				if (callSettingModel != null && styleBModel != null && !TextUtils.isEmpty(styleBModel.getPatientName())) { // hide
					String call = Utils.hidePartName(styleBModel.getPatientName(), 0, callSettingModel.getIsHideNameDesc());
					if (!TextUtils.isEmpty(call)) {
						content = content.replace(styleBModel.getPatientName(), call);
						contentEn = contentEn.replace(styleBModel.getPatientName(), call);
					}
				}
				
				CallWinModel callWinModel = CallWinModel.fromStyleBQueueTableModelB(styleBModel, content, contentEn);
				bundle.putSerializable(KEY_CALL_WIN_MODEL, callWinModel);
				msg.what = CALL_WIN_SHOW;
				msg.setData(bundle);
				// Posting the message makes showCall run on the handler's looper, even when
				// onBefore is called from the receiver thread.
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onAllDone() {
		if (handler != null) {
			handler.sendEmptyMessage(CALL_WIN_HIDE);
		}
		if (element != null) {
			element.getDataProvider().noticeElementObservers(this); // show action notification other element
			element.getDataProvider().noticeOverNumObservers(); // notify over-number observers
		}
		
		CallContent<StyleBQueueTableModelB> obj = null;
		sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP); // conformance test
		// Receivers treat a null obj as end of call: they cancel any pending CALL_ALL_DONE and
		// close a window that is still open.
		sendUdpSync(false, true, obj, null); // notify the end of the call
	}
	
	/**
	 * Calls update on each direct child whose view is a TableContainer or ScrollContainer with url
	 * type "queuedatacontainer" or "naturequeue", compared ignoring case. Other children are left
	 * alone, and null or empty children return at once.
	 */
	public void RefreshData() {
		if(element != null) {
			List<Element> children = element.getChildren();
			//refresh the queue-bound child components
			if (children == null || children.size() == 0) return;

			for (Element child : children) {
				if (child != null && child.getView() != null) {
					if (child.getView() instanceof TableContainer) {
						TableContainer tableContainer = (TableContainer) child.getView();
						String urlType = tableContainer.getUrlType();
						if ("queuedatacontainer".equalsIgnoreCase(urlType)) {
							tableContainer.update(); // refresh list data
						} else if ("naturequeue".equalsIgnoreCase(urlType)) {
							tableContainer.update();
						}
					} else if (child.getView() instanceof ScrollContainer) {
						ScrollContainer scrollContainer = (ScrollContainer) child.getView();
						String urlType = scrollContainer.getUrlType();
						if ("queuedatacontainer".equalsIgnoreCase(urlType)) {
							scrollContainer.update();
						} else if ("naturequeue".equalsIgnoreCase(urlType)) {
							scrollContainer.update();
						}
					
					}
				}
			}
		}
	}
	
	@Override
	public void onAfter(QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> current, QueueCallVoicer.CallData<CallContent<StyleBQueueTableModelB>> next) {
	}
	
	@Override
	public String tranString(CallContent<StyleBQueueTableModelB> obj, boolean isEnglish) {
		String result = "";
		if (obj != null) {
			if (isEnglish) {
				result = obj.getContentEn();
				if (!TextUtils.isEmpty(result)) {
					result = result.replaceAll("<.+?>", "  ");
					//determine if it is to call the patient's name
					if (!result.contains("&#") && obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientNameEn())) {
						result += ("&#" + obj.getObj().getPatientNameEn());
					}
				} else {
					result = "";
				}
			} else {
				result = obj.getContent();
				if (!TextUtils.isEmpty(result)) {
					result = result.replaceAll("<.+?>", "  ");
					//determine if it is to call the patient's name
					if (!result.contains("&#") && obj.getObj() != null && !TextUtils.isEmpty(obj.getObj().getPatientName())) {
						result += ("&#" + obj.getObj().getPatientName());
					}
				} else {
					result = "";
				}
				
			}
		}
		return result;
	}
	
	/**
	 * send a connection package
	 * @param isTest (denotes a test package)
	 * @param isCall whether the data is a call (affects the display delay)
	 * @param obj  standard data
	 * @param testData data sent when isTest is set
	 */
	public synchronized void sendUdpSync(boolean isTest, boolean isCall, CallContent<StyleBQueueTableModelB> obj, String testData) {
		try {
			// Nothing is sent unless this device is master of a group with at least two members.
			if (mSyncGroup == null || !isMaster || mSyncGroup.size()<=1) return; //synchronization group is empty or non-master screen, or does not exist
			
			String data = null;
			if (isTest) {
				data = testData;
			} else {
				long mCallTime = 0;
				// Hold time that receivers wait before closing the window: a call gives 4000 +
				// 7000 = 11000 ms, and a non-call gives 15000 + 2000 = 17000 ms.
				mCallTime = isCall? (CallTime + (2 * 1000 + 5 * 1000)) : (ShowTime + 2 * 1000); 
				SyncModel model = new SyncModel(mSyncGroup_MD5, obj, isCall, mCallTime);
				data = GSONHelper.getInstance().toJson(model, new TypeToken<SyncModel>(){}.getType());
			}
			
			if (!TextUtils.isEmpty(data)) {
				if(mUdpSender != null){
					// Any earlier sender thread is interrupted before the new one starts; the
					// shared one-permit semaphore makes the sends run one at a time.
					mUdpSender.stopDataServer(); //stop message and force new send
					mUdpSender = null;
				}
				mUdpSender = new UDPSender();
				// obj lets the sender limit delivery to the target devices; test packets pass null
				// and go to every other member.
				mUdpSender.setData(data, obj); 
				mUdpSender.start();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	/*** UDP sends the package for information exchange */
	class UDPSender extends Thread {
		private String data;
		private CallContent<StyleBQueueTableModelB> obj;
		
		public void setData(String data, CallContent<StyleBQueueTableModelB> obj){
			this.data = data; 
			this.obj = obj;
		}
		
		/**
		 * Only interrupts the thread; a sleep or a semaphore wait that is in progress ends with an
		 * exception, which run catches silently.
		 */
		public synchronized void stopDataServer(){
			 try {
				 interrupt();
			 } catch (Exception e) { }
		}

		@Override
		public void run() {
			// Takes the fair single permit so that senders transmit in turn. It skips entries with
			// no IP and the entry for this device; when obj names targets, it also skips members
			// not in that list. It sleeps 50 ms between packets and 150 ms at the end, all while
			// holding the permit.
			DatagramSocket socket = null;
			DatagramPacket packet = null;
			byte[] buffer = null;
			boolean isSema = false;
			
			try {
				//related parameters
				semaphore.acquire(); // acquire the permit
				isSema = true;
				socket = new DatagramSocket(); 
				// UTF-8 encoding matches the decoding used in UDPReceiver.
				buffer = data.getBytes("UTF-8"); // sending a string to a byte field
				
				//check for empty
				if (mSyncGroup == null) return; 
				for (SyncGroupItem item : mSyncGroup) {
					if (!TextUtils.isEmpty(item.getIp())) {
						// When this device's id is unknown, this branch matches every entry, so
						// nothing is sent.
						if (deviceId == null || deviceId.equalsIgnoreCase(item.getDeviceId())) { //Avoid notifying yourself
						} else {
							if (obj == null || obj.getToDevices() == null || obj.getToDevices().isEmpty() || obj.getToDevices().contains(item.getDeviceId())) {
								packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(item.getIp()), PORT);
								socket.send(packet); // send message
								System.out.println("I send: " + data +" ------>>> " + item.getIp());
								ComponentLogWriter.getLogWriter().log("I send: " + data +" ------>>> " + item.getIp());
								Thread.sleep(50 );
							}
						}
					}
				}
				Thread.sleep(150); // short pause after sending
				
			} catch (Exception e) {
			} finally {
				try {
					// isSema ensures a permit is released only if it was acquired, so an interrupt
					// during acquire cannot add an extra permit.
					if (isSema) {
						semaphore.release(); // final release
					}
					if (socket != null) {
						socket.disconnect(); // turn off if didn't disconnect offline
						socket.close();
					}
				} catch (Exception e) {}	
				
			}
		}
	}
	
	/**
	 * Binds PORT and receives datagrams of up to 65507 bytes, the largest UDP payload over IPv4,
	 * until stopDataServer clears isRun.
	 */
	class UDPReceiver extends Thread {
		private boolean isRun = true;
		private int datasize = 65507;
		private DatagramSocket socket = null;
		
		/**
		 * Closing the socket unblocks receive with an exception, and the loop then exits because
		 * isRun is false; join makes the caller wait until the thread has ended.
		 */
		public synchronized void stopDataServer() {
			 try {
				isRun = false;
				if (socket != null) {
					socket.disconnect(); // turn off if didn't disconnect offline
					socket.close();
					socket = null;
				}
				interrupt();
				join(); 
			} catch (Exception e) { }
		}

		@Override
		public void run() {
			byte[] buffer = null;
			DatagramPacket packet = null;
			System.out.println("Ready to receive.....");
			
			try {
				socket = new DatagramSocket(PORT);
				while (isRun) {
					try {
						buffer = new byte[datasize];
						packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						
						byte[] bytes = packet.getData();
						// getData returns the whole 65507-byte buffer, so the unused bytes decode
						// as '\0' characters, which trim removes.
						String received = new String(bytes, "UTF-8").trim();
						String senderAddress = packet.getAddress().getHostAddress();
						System.out.println("I received: " + received + " from: " + senderAddress);
						ComponentLogWriter.getLogWriter().log("I received: " + received + " from: " + senderAddress);
						
						SyncModel model = null;
						try {
							model = (SyncModel) GSONHelper.getInstance().fromJson(received, new TypeToken<SyncModel>(){}.getType());
						} catch (Exception e) {
						}
						
						// A packet is acted on only when the sender's address resolves from a
						// group entry and the model carries the right tag and group hash.
						if (isSyncGroupAddress(packet.getAddress()) && isContain(model)) {
							CallContent<StyleBQueueTableModelB> obj = model.getObj();
							if (obj != null) {
								// Each new call cancels the pending close and schedules a new one
								// after the sender's hold time, so the window stays open until
								// that time expires or an end packet arrives.
								handler.removeMessages(CALL_ALL_DONE);
								onBefore(obj, model.getIsCall());									
								handler.sendEmptyMessageDelayed(CALL_ALL_DONE, model.getCallTime());
							} else {
								handler.removeMessages(CALL_ALL_DONE);
								if (isCallWin) {
									handler.sendEmptyMessage(CALL_ALL_DONE);
								}
							}
						}
						
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					} finally {
						if (buffer != null) {
							buffer = null;
						}
						if (packet != null) {
							packet = null;
						}
					}
					
					if (!isRun) break;
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			} finally {
				try {
					if (socket != null) {
						socket.disconnect(); // close connection
						socket.close();
						socket = null;
					}
				} catch (Exception e2) {}
			}
		}
	}
	
	/**
	 * information carrier of synchronization group
	 */
	class SyncModel {
		public static final String tag = "QueueData";
		private long mCallTime = 15 * 1000;
		private boolean isCall = true;
		/**
		 * Every model that is built carries the tag, which isContain checks on receipt.
		 */
		private String checkCode = SyncModel.tag;
		private String SyncGroupModel_MD5;
		private CallContent<StyleBQueueTableModelB> obj;

		public SyncModel(String SyncGroupModel_MD5, CallContent<StyleBQueueTableModelB> obj, boolean isCall, long mCallTime) {
			this.SyncGroupModel_MD5 = SyncGroupModel_MD5;
			this.mCallTime = mCallTime;
			this.obj = obj;
			this.isCall = isCall;
		}
		
		public String getSyncGroupMD5() {
			return SyncGroupModel_MD5;
		}
		
		public String getCheckCode() {
			return checkCode;
		}

		public CallContent<StyleBQueueTableModelB> getObj() {
			return obj;
		}
		
		public long getCallTime() {
			return mCallTime;
		}
		
		public void setCallTime(long mCallTime) {
			this.mCallTime = mCallTime;
		}
		
		public boolean getIsCall() {
			return isCall;
		}
	}

	public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Element... params) {
			boolean flag = false;
			if (params != null && params.length >= 1) {
				while (!flag) {
					flag = initSyncGroup(params[0]);
					if (flag) {
						// continue goes back to the loop test, which now ends the loop because
						// flag is true.
						continue;
					} else {
						try {
							Thread.sleep(10 * 1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) { // synchronization group, open it, start receiving
				if (mSyncGroup != null && mSyncGroup.size() > 1 && !isMaster) {
					startUdpReceive();
				}
				
				sendUdpSyncTest(0);
			}
			isInitDone = true;
		}
	}
	
	/**
	 * single-threaded UDP transmission collision exception-semaphore mutual exclusion
	 */
	private Semaphore semaphore = new Semaphore(1, true); 
	
	/**
	 * get synchronization group information
	 * @param element
	 * @return
	 */
	public boolean initSyncGroup(Element element) {
		boolean flag = false;
		IDataProvider provider = element.getDataProvider();
		try {
			mSyncGroup = provider.getSycGroup();
			flag = true;
			if (mSyncGroup == null || mSyncGroup.size() <= 0) { // empty, normal mode, parallel mode
				isMaster = true;
			} else {
				// calculate the mSyncGroup MD5
				mSyncGroup_MD5 = Utils.getMd5(GSONHelper.getInstance().toJson(mSyncGroup, new TypeToken<List<SyncGroupItem>>(){}.getType()));
				//get its own status information
				for (int i = 0; i < mSyncGroup.size(); i++) { 
					SyncGroupItem item = mSyncGroup.get(i);
					if ((provider.getDeviceId()).equals(item.getDeviceId())) {
						if (item.getState().equalsIgnoreCase("m")) { // set isMaster flag (true/false)
							isMaster = true;
						} else { 
							isMaster = false;
						}
						break;
					}
				}
			}
		} catch (Exception e) { // access failed
			mSyncGroup = null;
		}
		return flag;
	}
	
	/**
	 * Checks whether the received sync model belongs to this synchronization group
	 * @param model received sync data
	 * @return boolean flag
	 */
	public boolean isContain(SyncModel model) {
		boolean flag = false;
		if (model == null) { // empty class
			flag = false;
		} else {
			String md5 = model.getSyncGroupMD5();
			String checkCode = model.getCheckCode();
			if (checkCode != null && checkCode.equalsIgnoreCase(SyncModel.tag) && mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(md5)) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Checks whether the address belongs to a member of the synchronization group
	 * @param address sender address
	 * @return boolean flag
	 */
	private boolean isSyncGroupAddress(InetAddress address) {
		List<SyncGroupItem> group = mSyncGroup;
		if (group == null || address == null) return false;
		for (SyncGroupItem item : group) {
			if (item == null || TextUtils.isEmpty(item.getIp())) continue;
			try {
				for (InetAddress candidate : InetAddress.getAllByName(item.getIp())) {
					if (candidate.equals(address)) return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	// start receiving
	public void startUdpReceive() {
		//interrupts the synchronizer
		if(mUdpReceiver != null){
			mUdpReceiver.stopDataServer();
			mUdpReceiver = null;
		}
		mUdpReceiver = new UDPReceiver();
		mUdpReceiver.start();
	}
	
	//test synchronization
	private void sendUdpSyncTest(long delayMillis) {
    	if (handler != null) {
    		if (mSyncGroup != null && mSyncGroup.size() > 1) {
	        	if (isMaster) {
		        	handler.removeMessages(TEST_SYNC_UDP_SIGN); // remove synchronization test for signal
		        	handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, delayMillis); // release test package
	        	}
	        } 
		}
    }
}
