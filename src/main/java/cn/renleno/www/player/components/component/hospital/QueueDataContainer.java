/*
 * Receives queue-call data from action messages, turns it into call content and hands it to a
 * shared call/speech queue registered under QUEUE_TAG; the queue calls back onBefore and
 * onAllDone, which post messages to the handler to show or hide the call window through the data
 * provider. When the device is in a sync group of more than one screen, the master rebroadcasts
 * each call and each end of call as JSON over UDP to the other members and sends a periodic test
 * packet. Non-master screens listen on the sync port and replay received calls through the same
 * onBefore path. A background task loads the group, and until it finishes, type-1 call data is not
 * queued.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.ICallSettingModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 排队数据容器
 */
public class QueueDataContainer extends BaseContainer implements Handler.Callback, OnQueueListener<CallContent<CallContentModel>>, ICallSettingModel {

	/**
	 * Bundle key under which onBefore stores the CallWinModel that handleMessage reads back.
	 */
	private static final String KEY_CALL_WIN_MODEL = "callWinModel";
	/**
	 * Handler message codes; TEST_SYNC_UDP_SIGN (3) goes through the same switch, so all four
	 * values must stay distinct.
	 */
	private static final int CALL_WIN_SHOW = 0;
	private static final int CALL_WIN_HIDE = 1;
	private static final int CALL_ALL_DONE = 2;
	/**
	 * Set only in AsyncTaskSyncGroup.onPostExecute; until then doAction drops type-1 data and
	 * returns false.
	 */
	private boolean isInitDone = false; /// 初始化是否完成

	/**
	 * Used by onBefore to decide whether a call targets this screen, and by UDPSender to skip
	 * sending to itself.
	 */
	private String deviceId = null;
	private final CallSettingModel callSettingModel = new CallSettingModel();
	/**
	 * showTime and callTime give the hold time sent to slaves: 4000 + 7000 = 11000 ms for a call,
	 * 15000 + 2000 = 17000 ms otherwise.
	 */
	private int showTime = 15000; //显示时间 15秒
	private int callTime = 4000; //叫号时间 
	/**
	 * Set by CALL_WIN_SHOW and cleared by hide or done; the receiver posts CALL_ALL_DONE for an
	 * empty sync packet only while this is true.
	 */
	private boolean isCallWin = false; //是否正在叫号
	/**
	 * Child tables refresh only when the content differs from this value; the first call always
	 * refreshes because it starts null.
	 */
	private String lastContent;

	//是否禁用语音提示
	private boolean isDisableVoicePrompts = false;

	/* 以下代码是控制多设备显示是否一致，主要用UDP进行通讯*/
	private static final int PORT = 60006; //同步端口
	/**
	 * When this is null or has at most one entry, no UDP packets are sent.
	 */
	public List<SyncGroupItem> mSyncGroup;//同步组
	/**
	 * Defaults to true, so a device with no group, or one missing from its group's list, acts as
	 * master.
	 */
	public boolean isMaster = true; //本机是否主屏
	/**
	 * MD5 of the member device IDs concatenated in list order; isContain rejects packets carrying
	 * another value.
	 */
	private String mSyncGroup_MD5; //同步组的Md5
	/**
	 * A single fair permit, so only one UDPSender transmits at a time even when a new one starts
	 * before the old one ends.
	 */
	private Semaphore semaphore = new Semaphore(1, true);//信号控制量：1
	public UDPSender mUdpSender; //UDP发送者
	public UDPReceiver mUdpReceiver;//UDP接受者
	public AsyncTaskSyncGroup mAsyncTaskSyncGroup;//异步同步组信息
	///////////UDP定时测试包机制////
	private static final long DELAY_TIME_TEST_SYNC_UDP = 37000L;//定时发送测试包的间隔
	private static final int TEST_SYNC_UDP_SIGN = 3; //定时发送测试包的标示
	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the container, and all
	 * show/hide work runs there.
	 */
	private Handler handler = new Handler(this);

	public QueueDataContainer(Context context) {
		super(context);
	}

	@Override
	public void setElement(Element element) {
		// A failure in this block is logged; the voice flag and the queue listener below are still
		// set up.
		try {
			super.setElement(element);
			//隐私相关属性
			callSettingModel.setHideNameType(element.getElementData().get("isHideNameDesc"));
			callSettingModel.setHideNameSymbol(element.getElementData().get("hideNameSymbol"));

			element.getDataProvider().addObserver(this);
			deviceId = element.getDataProvider().getDeviceId();
			/////////////////同步相关初始化
			mAsyncTaskSyncGroup = new AsyncTaskSyncGroup();
			// The group load runs off the main thread and retries every 10 s.
			mAsyncTaskSyncGroup.execute(element);
			///////////////////////////////
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		//禁用语音
		try {
			// parseBoolean yields false for null or any text other than "true" in any case.
			isDisableVoicePrompts = Boolean.parseBoolean(element.getElementData().get("isDisableVoicePrompts"));
		} catch (Exception e) {
		}
		// 添加监听
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}

	@Override
	public boolean doAction(final ActionData action) {
		// Only setdata actions of type queuedata are handled: type 1 is a displayed call, type -1
		// is spoken text only; anything else returns false.
		if ("setdata".equals(action.get("action"))
				&& "queuedata".equals(action.get("type"))) {
			QueueDataModel obj = action.getQueuedatamodel();
			//叫号
			if (obj != null && 1 == obj.getType()) {
				if (isInitDone) {
					return updateData(obj);
				}
			} else if (!isDisableVoicePrompts && obj != null && -1 == obj.getType()) {
				//语音播报
				CallContent<CallContentModel> tmp = new CallContent<CallContentModel>();
				tmp.setContent(obj.getContent());
				CallData<CallContent<CallContentModel>> callData = new CallData<CallContent<CallContentModel>>(tmp, true, true);
				QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData);
				return true;
			}
		}
		return false;
	}

	/**
	 * The call flag given to the queue is isMaster.
	 */
	private boolean updateData(QueueDataModel queueDataModel) {
		CallContent<CallContentModel> callContent = queueDataModelToCallContent(queueDataModel);
		addQueue(callContent, isMaster);
		return true;
	}

	/**
	 * Parses the JSON in the model's content into a CallContentModel, copies its two texts and
	 * target devices, and keeps the original model so sync can resend it. Returns null for a null
	 * model, empty content or a JSON null; malformed JSON throws from Gson.
	 */
	public CallContent<CallContentModel> queueDataModelToCallContent(QueueDataModel queueDataModel) {
		if (queueDataModel == null) {
			return null;
		}
		String content = queueDataModel.getContent();
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Gson gson = GSONHelper.getInstance();
		CallContentModel callContentModel = gson.fromJson(
				content, new TypeToken<CallContentModel>() {
				}.getType());
		if (callContentModel == null) {
			return null;
		}
		CallContent<CallContentModel> cc = new CallContent<CallContentModel>();
		cc.setContent(callContentModel.getCallContent());
		cc.setContentEn(callContentModel.getCallContentEn());
		cc.setObj(callContentModel);
		cc.setToDevices(callContentModel.getToDevices());
		cc.setQueueDataModel(queueDataModel);
		return cc;
	}

	/**
	 * A null from the conversion is dropped without queuing.
	 */
	private void addQueue(CallContent<CallContentModel> cc, boolean isCall) {
		if (cc == null)
			return;
		CallData<CallContent<CallContentModel>> callData = new CallData<CallContent<CallContentModel>>(cc, isCall);
		QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData);
	}

	@Override
	public void release() {
		// Removing the pending test message stops further test packets after release.
		if (handler != null) {
			handler.removeMessages(TEST_SYNC_UDP_SIGN);
		}
		if (mUdpSender != null) {
			mUdpSender.stopDataServer();
			mUdpSender = null;
		}
		if (mUdpReceiver != null) {
			mUdpReceiver.stopDataServer();
			mUdpReceiver = null;
		}
		if (mAsyncTaskSyncGroup != null) {
			// cancel(true) interrupts the 10 s sleep in doInBackground, ending its retry loop.
			mAsyncTaskSyncGroup.cancel(true);
			mAsyncTaskSyncGroup = null;
		}
		try {
			removeAllViews();
		} catch (Exception e) {
		}
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
		if (element != null) {
			element.getDataProvider().removeObserver(this);
		}
	}

	@Override
	public void doDraw(android.graphics.Canvas canvas) {
		try {
			// Renders the view into an offscreen bitmap sized by the layout params, then copies it
			// onto the given canvas at the view's window position; non-positive sizes make
			// createBitmap throw, which is logged.
			if (mState == State.STOPED) return;
			ViewGroup.LayoutParams params = getLayoutParams();
			Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			draw(tempC);
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return false;
	}

	// 显示叫号
	private void showCall(final CallWinModel callWinModel) {
		if (callWinModel == null) {
			return;
		}
		IDataProvider dataProvider = element.getDataProvider();
		dataProvider.showCall(callWinModel);
	}

	/**
	 * 隐藏叫号
	 */
	private void hideCall() {
		IDataProvider dataProvider = element.getDataProvider();
		dataProvider.hideCall();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Read before the switch; for empty messages the bundle has no entry, giving null, which
		// showCall ignores.
		CallWinModel callWinModel = (CallWinModel) data.getSerializable(KEY_CALL_WIN_MODEL);
		switch (msg.what) {
			case CALL_WIN_SHOW:
				isCallWin = true;
				showCall(callWinModel);
				break;
			case CALL_WIN_HIDE:
				isCallWin = false;
				hideCall();
				break;
			// Posted only by the UDP receiver on slave screens; onAllDone then posts
			// CALL_WIN_HIDE.
			case CALL_ALL_DONE:
				isCallWin = false;
				onAllDone();
				break;
			case TEST_SYNC_UDP_SIGN:
				//定时发送测试包
				sendUdpSync(true, true, null, "I'm testing!");
				// Reschedules itself, so an idle master sends a test packet every 37 s; each call
				// or done pushes it back.
				handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, DELAY_TIME_TEST_SYNC_UDP);
				break;

		}
		return false;
	}

	@Override
	public void onBefore(CallContent<CallContentModel> obj, boolean isCall) {
		// onBefore is also called from the UDPReceiver thread, so the window is shown by posting
		// to the handler instead of directly.
		Message msg = new Message();
		Bundle data = new Bundle();
		if (obj != null) {

			String content = obj.getContent();
			if (TextUtils.isEmpty(content)) {
				content = "";
			}

			String contentEn = obj.getContentEn();
			if (TextUtils.isEmpty(contentEn)) {
				contentEn = "";
			}

			//刷新数据
			if (!content.equals(lastContent)) {
				lastContent = content;
				RefreshData();
			}
			//通过UPD分发消息
			sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
			sendUdpSync(false, isCall, obj, null);
			// Only calls aimed at this device open the window; others just refresh the tables and
			// are forwarded.
			if (obj.isBelongSelf(deviceId)) {
				String patiName = "";
				if (obj.getObj().getCallPati() != null) {
					patiName = obj.getObj().getCallPati().getPatiName();
				}
				if (TextUtils.isEmpty(patiName)) {
					patiName = "";
				}
				content = content.replace(patiName, NameUtil.hidePartName(patiName,
						callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
				contentEn = contentEn.replace(patiName, NameUtil.hidePartName(patiName,
						callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));

				// The masked text is written back into the model so formCallWinModel carries it.
				obj.getObj().setCallContent(content);
				obj.getObj().setCallContentEn(contentEn);

				data.putSerializable(KEY_CALL_WIN_MODEL, obj.getObj().formCallWinModel());
				msg.what = CALL_WIN_SHOW;
				msg.setData(data);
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
			element.getDataProvider().notifyQueueDataObserver(this);
			element.getDataProvider().noticeOverNumObservers();
		}
		//通过UPD分发消息
		CallContent<CallContentModel> obj = null;
		sendUdpSyncTest(DELAY_TIME_TEST_SYNC_UDP);
		// A null obj builds a SyncModel with no queue data, which slaves read as the end of the
		// call.
		sendUdpSync(false, true, obj, null);
	}

	/**
	 * Calls update on child TableContainer and ScrollContainer views whose url type is
	 * queuedatacontainer or naturequeue, ignoring case; other children are untouched.
	 */
	public void RefreshData() {
		if (element == null) return;
		List<Element> list = element.getChildren();
		if (list == null || list.size() == 0) return;
		for (Element el : list) {
			if (el != null && el.getView() != null) {
				if (el.getView() instanceof cn.renleno.www.player.components.component.hospital.TableContainer) {
					TableContainer container = (TableContainer) el.getView();
					String urlType = container.getUrlType();
					if ("queuedatacontainer".equalsIgnoreCase(urlType)) {
						container.update();
					} else if ("naturequeue".equalsIgnoreCase(urlType)) {
						container.update();
					}
				} else if (el.getView() instanceof cn.renleno.www.player.components.component.hospital.ScrollContainer) {
					ScrollContainer container = (ScrollContainer) el.getView();
					String urlType = container.getUrlType();
					if ("queuedatacontainer".equalsIgnoreCase(urlType)) {
						container.update();
					} else if ("naturequeue".equalsIgnoreCase(urlType)) {
						container.update();
					}
				}
			}
		}
	}

	@Override
	public void onAfter(CallData<CallContent<CallContentModel>> current,
						CallData<CallContent<CallContentModel>> next) {

	}

	@Override
	public String tranString(CallContent<CallContentModel> obj) {
		// 更改数据，适合语音播放格式
		String content = "";
		if (obj != null) {
			content = obj.getContent();
			if (!TextUtils.isEmpty(content)) {
				content = content.replaceAll("<.+?>", "  ");

				if (!content.contains("&#")) {
					if (obj.getObj() != null && obj.getObj().getCallPati() != null) {
						if (!TextUtils.isEmpty(obj.getObj().getCallPati().getPatiName())) {
							content += "&#" + obj.getObj().getCallPati().getPatiName();
						}
					}
				}
			} else {
				content = "";
			}
		}
		return content;
	}

	/**
	 * 通过UDP同步
	 *
	 * @param isTest   是否为测试包
	 * @param obj      发送对象信息
	 * @param testData 测试包数据
	 */
	public synchronized void sendUdpSync(boolean isTest, boolean isCall, CallContent<CallContentModel> obj, String testData) {
		try {
			if (mSyncGroup == null || !isMaster || mSyncGroup.size() <= 1) return;
			String data = "";
			if (isTest) {
				data = testData;
			} else {
				long mCallTime;
				if (isCall) {
					mCallTime = callTime + 7000;
				} else {
					mCallTime = showTime + 2000;
				}
				//非测试时，只传递排队数据；无数据时通知从屏结束叫号
				SyncModel syncModel = new SyncModel(mSyncGroup_MD5, obj == null ? null : obj.getQueueDataModel(), isCall, mCallTime);
				data = GSONHelper.getInstance().toJson(syncModel, new TypeToken<SyncModel>() {
				}.getType());
			}
			if (TextUtils.isEmpty(data)) return;

			/// 先停止上一个发送者
			if (mUdpSender != null) {
				mUdpSender.stopDataServer();
				mUdpSender = null;
			}
			mUdpSender = new UDPSender();
			mUdpSender.setData(data, obj);
			mUdpSender.start();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}


	/**
	 * 启动UDP监听同步设备数据
	 */
	public void startUdpReceive() {
		// stopDataServer closes the socket and joins the thread, freeing the port before the new
		// receiver binds it.
		if (mUdpReceiver != null) {
			mUdpReceiver.stopDataServer();
			mUdpReceiver = null;
		}
		mUdpReceiver = new UDPReceiver();
		mUdpReceiver.start();
	}

	/**
	 * 初始化同步屏
	 */
	public boolean initSyncGroup(Element element) {
		boolean flag = false;
		IDataProvider dataProvider = element.getDataProvider();
		try {
			mSyncGroup = dataProvider.getSycGroup();
			flag = true;
			if (mSyncGroup == null || mSyncGroup.size() <= 0) {
				isMaster = true;
				return flag;
			}
			///计算数据md5
			String strMd5 = "";
			for (int i = 0; i < mSyncGroup.size(); i++) {
				SyncGroupItem item = mSyncGroup.get(i);
				strMd5 += item.getDeviceId();

				if (dataProvider.getDeviceId().equals(item.getDeviceId())) {
					isMaster = item.isIsMainScreen();
				}
			}
			mSyncGroup_MD5 = StringUtil.getMd5(strMd5);
		} catch (Exception e) {
			mSyncGroup = null;
		}
		return flag;
	}

	/**
	 * 判断是否为同一个同步组，返回true，是，false，不是。
	 */
	public boolean isContain(SyncModel model) {
		if (model == null) return false;
		boolean flag = false;
		String md5 = model.getSyncGroupMD5();
		String checkCode = model.getCheckCode();
		if (checkCode != null && checkCode.equalsIgnoreCase(SyncModel.tag)) {
			if (mSyncGroup_MD5 != null && mSyncGroup_MD5.equalsIgnoreCase(md5)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 通过UDP同步测试
	 */
	private void sendUdpSyncTest(long delayMillis) {
		// Replaces any pending test message with one due after delayMillis; a delay of 0 sends one
		// right after init.
		if (handler == null) return;
		if (this.mSyncGroup == null || mSyncGroup.size() <= 1 || !isMaster) return;
		handler.removeMessages(TEST_SYNC_UDP_SIGN);
		handler.sendEmptyMessageDelayed(TEST_SYNC_UDP_SIGN, delayMillis);
	}

	@Override
	public CallSettingModel getCallSettingModel() {
		return callSettingModel;
	}

	/**
	 * Payload of one sync packet; Gson maps these field names to JSON keys on both master and
	 * slave, so renaming them breaks matching.
	 */
	class SyncModel {
		public static final String tag = "QueueData";
		private long callTime = 15000; // 15s
		private boolean isCall = true; // 是否叫号

		private String checkCode = tag; //用来确认是否对应
		private String syncGroupMd5; //消息附带的同步Md5
		private QueueDataModel obj;

		public SyncModel(String syncStr, QueueDataModel obj, boolean isCall, long callTime) {
			this.syncGroupMd5 = syncStr;
			this.callTime = callTime;
			this.obj = obj;
			this.isCall = isCall;
		}

		public String getSyncGroupMD5() {
			return syncGroupMd5;
		}

		public String getCheckCode() {
			return checkCode;
		}

		public QueueDataModel getObj() {
			return obj;
		}

		public long getCallTime() {
			return callTime;
		}

		public void setCallTime(long mCallTime) {
			this.callTime = mCallTime;
		}

		public boolean getIsCall() {
			return isCall;
		}
	}

	/* 以下是用UDP进行屏同步*/
	class UDPSender extends Thread {

		private String data;
		private CallContent<CallContentModel> obj;

		public void setData(String data, CallContent<CallContentModel> obj) {
			this.data = data;
			this.obj = obj;
		}

		public synchronized void stopDataServer() {
			try {
				interrupt();
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			DatagramSocket socket = null;
			DatagramPacket packet = null;
			byte[] buffer = null;
			boolean isSema = false;
			try {
				// An interrupt here throws before isSema is set, so the finally block does not
				// release a permit that was never taken.
				semaphore.acquire();
				isSema = true;
				socket = new DatagramSocket();
				buffer = data.getBytes("UTF-8");
				if (mSyncGroup != null) {
					for (SyncGroupItem item : mSyncGroup) {
						if (!TextUtils.isEmpty(item.getIp()) && deviceId != null
								&& !deviceId.equalsIgnoreCase(item.getDeviceId())) {
							//非本机
							if (obj == null || obj.isBelongSelf(item.getDeviceId())) {
								packet = new DatagramPacket(buffer, buffer.length,
										InetAddress.getByName(item.getIp()), PORT);
								socket.send(packet);
								System.out.println("I send: " + data + " ------>>> " + item.getIp());
								Thread.sleep(50);// 逐个发送，加点延时  
							}
						}
					}
					Thread.sleep(150);
				}
			} catch (Exception e) {
			} finally {
				try {
					if (isSema) {
						semaphore.release();
					}
					if (socket != null) {
						socket.disconnect();
						socket.close();
					}
				} catch (Exception e) {

				}
			}
		}

	}

	class UDPReceiver extends Thread {

		private boolean isRun = true;
		/**
		 * 65507 bytes is the largest UDP payload over IPv4.
		 */
		private int datasize = 65507;
		private DatagramSocket socket = null;

		/**
		 * Closing the socket makes the blocked receive throw, so the loop re-checks isRun; join
		 * then waits for the thread to finish.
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

						byte[] b = packet.getData();
						// trim strips the trailing zero bytes of the fixed-size buffer.
						String msg = new String(b, "UTF-8").trim();
						String ip = packet.getAddress().getHostAddress();
						System.out.println("I received: " + msg + " from: " + ip);
						SyncModel model = null;
						// Test packets and other non-JSON text fail to parse, leaving model null,
						// which isContain rejects.
						try {
							model = GSONHelper.getInstance().fromJson(
									msg, new TypeToken<SyncModel>() {
									}.getType());
						} catch (Exception e) {
						}
						if (isContain(model)) {
							//相同组

							QueueDataModel obj = model.getObj();
							if (obj != null) {
								//清除完成延迟
								handler.removeMessages(CALL_ALL_DONE);
								//数据有效，调用发布
								onBefore(queueDataModelToCallContent(obj), model.getIsCall());
								//添加隐藏延迟
								handler.sendEmptyMessageDelayed(CALL_ALL_DONE, model.getCallTime());
							} else {
								//清除完成延迟
								handler.removeMessages(CALL_ALL_DONE);
								// An empty packet closes a shown call at once; if no window is
								// open, nothing is posted.
								if (isCallWin)
									handler.sendEmptyMessage(CALL_ALL_DONE);
							}
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						buffer = null;
						packet = null;
					}
				}

			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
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
	 * Retries initSyncGroup every 10 s until it returns true; an interrupt stops with false.
	 * onPostExecute starts the receiver on non-master members of multi-screen groups, schedules
	 * the first test packet, and sets isInitDone even on failure.
	 */
	public class AsyncTaskSyncGroup extends AsyncTask<Element, Integer, Boolean> {


		@Override
		protected Boolean doInBackground(Element... params) {
			boolean flag = false;
			Element element;
			if (params != null && params.length >= 1) {
				element = params[0];
			} else {
				return flag;
			}
			while (!flag) {
				flag = initSyncGroup(element);
				if (!flag) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						flag = false;
						break;
					}
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			if (flag) {
				if (mSyncGroup != null && mSyncGroup.size() > 1) {
					//多个同步组情况下，从屏需要UDP监听主屏消息
					if (!isMaster) {
						startUdpReceive();
					}
				}
				//开始同步消息
				sendUdpSyncTest(0);
			}
			///标记初始化完成
			isInitDone = true;
		}
	}

}
