/*
 * Acts as the player's central gateway for data and services. Components call one lazily created
 * DataProvider, which mostly looks up managers through ManagerProvider and forwards requests to
 * them, to the player window, to the call activity or to ScreenCapturer checks. It also fetches
 * some remote data itself: road events parsed from XML, web pictures saved to disk, and sync
 * groups and bus data decoded from JSON. It keeps observer lists that fan refreshes out to
 * registered views and listeners. A new call window is launched only while holding a one-permit
 * semaphore, with delayed retries posted on the main-thread handler. Registering a
 * CallRoomContainer with a login flag starts an auto-login poller that hands clinic-room models to
 * the registered rooms.
 */
package cn.renleno.www.player.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.renleno.www.player.utils.thread.ThreadTool;
import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicLoginModel;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.syncgroup.SyncGroupItem;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.activity.TransparentActivity;
import cn.renleno.www.player.global.config.PlayerConfig;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.ScreenCapturer;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.keycode.ExtDeviceKeyHandler;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LedManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.hospital.PlayerIpInfoManager;
import cn.renleno.www.player.manager.PluginManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.RtcCallProxyManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SosEventManager;
import cn.renleno.www.player.receiver.ScreenStateReceiver;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.command.VolumeService;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.db.SystemConfigTable;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.components.component.hospital.ButtonEvent;
import cn.renleno.www.player.components.component.hospital.CallRoomContainer;
import cn.renleno.www.player.components.component.base.QrCodeImage;
import cn.renleno.www.player.components.component.hospital.QueueDataContainer;
import cn.renleno.www.player.widget.adapter.LiveVideoViewAdapter;
import cn.renleno.www.player.components.component.base.util.AutoFitTextView;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IOverNumberObserver;
import cn.renleno.www.player.global.interfaces.IPlayerInfoItemObserver;
import cn.renleno.www.player.global.interfaces.IWardInfoObserver;
import cn.renleno.www.player.global.interfaces.IWardInpatientinfosObserver;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.CallActivity2;
import org.bradarex.apprtc.CallState;
import org.bradarex.apprtc.CameraCorrectionParameter;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements IDataProvider; obtain it through getInstance so that the main-thread handler used by
 * startCallActivity is created along with it.
 */
public class DataProvider implements IDataProvider {
	/**
	 * Set at most once by setContext. getDeviceId and getDeviceIp prefer it and fall back to the
	 * application manager's context when it is null.
	 */
	private Context context;
	private static final String tag = DataProvider.class.getSimpleName();
	/**
	 * These helper fields start out built; the private getters further down rebuild any of them
	 * that has become null, and the image cache wraps the current image manager.
	 */
	ImageManager imageManager = new ImageManager();
	CacheManager cacheManager = new CacheManager();
	ActionManager actionManager = new ActionManager();
	ImageCache imagecache = new ImageCache(imageManager);
	IPlayerConfig playerconfig = new PlayerConfig();
	private ConfigurationManager config;
	/**
	 * Static, so the cached player record is shared by every instance; getLocalPlayerInfo fills it
	 * and setLocalPlayerInfo replaces it.
	 */
	private static PlayerInfo localPlayerInfo;
	/**
	 * Main-looper handler created together with the singleton; startCallActivity posts its 500 ms
	 * retries on it, so retries run on the UI thread.
	 */
	private static Handler mHandle;
	private static DataProvider dataProvider;
	/**
	 * One permit guards the launch of a new call window. startCallActivity keeps it after starting
	 * an activity and releaseSemaphoreCallActivity returns it; that release only happens at zero
	 * permits, so the count never goes above one.
	 */
	private static Semaphore semaphoreCallActivity = new Semaphore(1);
	/**
	 * Time of the last call-window launch, used by startCallActivity as the start of a 2000 ms
	 * window; 0 means no launch is being tracked.
	 */
	private long createCallActivityTime = 0;
	/**
	 * Counts the 2000 ms windows that passed while the permit stayed busy; when it passes one,
	 * startCallActivity forces the permit free and resets it.
	 */
	private int times = 0;
	/**
	 * Template elements registered through addElementObserver; getSpecifiedElementView filters
	 * this list by class for the notify methods and the auto-login callback.
	 */
	private Vector<BaseElementView> baseElementViews = new Vector<>();
	private Vector<IOverNumberObserver> numberObservers = new Vector<>();
	private Vector<IWardInfoObserver> wardInfoObservers = new Vector<>();
	/**
	 * AutoFitTextView observers refreshed by noticeTextObservers.
	 */
	private Vector<AutoFitTextView> observers = new Vector<>();
	/**
	 * Executor of the auto-login poller; isStartPool keeps threadPoolStartManager from scheduling
	 * a second one, and both change only inside the synchronized start and stop methods.
	 */
	private ScheduledExecutorService scheduledThreadPool;
	boolean isStartPool = false;


	/**
	 * Registers the activity with the application; onDestroy hands it back through exit with
	 * false.
	 */
	public void onCreate(Activity activity) {
		LauncherApplication.getInstance().addActivity(activity);
	}

	public void onDestroy(Activity activity) {
		LauncherApplication.getInstance().exit(activity, false);
	}

	public CallActivity getCallActivity() {
		return LauncherApplication.getInstance().getCallActivity();
	}

	/**
	 * Starts a call from the player activity, passing the global
	 * ButtonEvent.isCallVoiceVideoGlobal flag through; nothing happens when no player activity
	 * exists.
	 */
	@Override
	public void callPhone(final PlayerInfo playerInfo) {
		PlayerActivity playerActivity = LauncherApplication.getInstance().getPlayerActivity();
		if(playerActivity != null){
			playerActivity.call(ButtonEvent.isCallVoiceVideoGlobal,playerInfo) ;
		}
	}

	@Override
	public String getWebDataDownloadPage() {
		return null;
	}

	/**
	 * Asks the player window to cancel its data change with false; neither the application manager
	 * nor its window is null-checked here.
	 */
	@Override
	public void cancelChangeData() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		application.getPlayerWindow().cancelChangeData(false);
	}

	/**
	 * Creates the single instance under the class lock. The handler is bound to the main looper
	 * only here, so code that posts through mHandle must have called this at least once.
	 */
	public static synchronized DataProvider getInstance() {
		if (dataProvider == null) {
			dataProvider = new DataProvider();
			mHandle = new Handler(Looper.getMainLooper());
		}
		return dataProvider;
	}

	/**
	 * The first non-null context wins; later calls are ignored, so the stored context cannot be
	 * replaced.
	 */
	public void setContext(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * Answering is only attempted while CallState reports idle and a call activity exists;
	 * otherwise the result is false.
	 */
	@Override
	public boolean HostAnswerCall() {
		if (CallState.getCurrentCallState() == CallState.CALL_STATE_IDLE) {
			CallActivity activity = LauncherApplication.getInstance().getCallActivity();
			if (activity != null) {
				return activity.HostAnswerCall();
			}
		}
		return false;
	}

	/**
	 * Mirror of HostAnswerCall: hang-up is forwarded only when the state is not idle and a call
	 * activity exists.
	 */
	@Override
	public void HostHangUpCall() {
		if (CallState.getCurrentCallState() != CallState.CALL_STATE_IDLE) {
			CallActivity activity = LauncherApplication.getInstance().getCallActivity();
			if (activity != null) {
				activity.HostHangUpCall();
			}
		}
	}


	/**
	 * The global speakerphone flag is stored even when no call activity is open.
	 * toggleSpeakerphoneOn, in contrast, changes only the activity and leaves
	 * GlobalVar.sIsSpeakerphoneOn as it was.
	 */
	@Override
	public void setSpeakerphoneOn(boolean on) {
		CallActivity activity = LauncherApplication.getInstance().getCallActivity();
		if (activity != null) {
			activity.setSpeakerphoneOn(on);
		}
		GlobalVar.sIsSpeakerphoneOn = on;
	}

	@Override
	public void toggleSpeakerphoneOn() {
		CallActivity activity = LauncherApplication.getInstance().getCallActivity();
		if (activity != null) {
			activity.toggleSpeakerphoneOn();
		}
	}

	/**
	 * Returns whether the application currently holds a call activity reference, whether or not
	 * that activity is finishing.
	 */
	@Override
	public boolean getCurrentCallActivity() {
		CallActivity activity = LauncherApplication.getInstance().getCallActivity();
		return activity != null;
	}


	@Override
	public void showPlayerMenuDialog() {
		final ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		if (applicationStateManager != null) {
			IPlayerWindow playerWindow = applicationStateManager.getPlayerWindow();
			if (playerWindow != null) {
				playerWindow.showPlayerMenuDialog();
			}
		}
	}

	/**
	 * These device checks forward to ScreenCapturer with the flag fixed to true. isHaoRan accepts
	 * either of two checks, and isSWRK312x also requires ScreenCapturer.isSupportAvc, unlike
	 * isSWrk312x.
	 */
	public boolean isDiNeiKe(Context context) {
		return ScreenCapturer.isDiNeiKe(context, true);
	}

	public boolean isDiNeiKe907(Context context) {
		return ScreenCapturer.isDiNeiKeV907_4_2(context, true);
	}
	public boolean isFireflyV3399(Context context) {
		return  ScreenCapturer.isFireflyV3399(context, true);
	}


	public boolean isLango351(Context context) {
		return  ScreenCapturer.isLango351(context, true);
	}

	public boolean isLango560(Context context) {
		return  ScreenCapturer.isLango560(context, true);
	}

	public boolean isHaoRan(Context context) {
		return ScreenCapturer.isHaoRanC138(context, true)||ScreenCapturer.isHaoRanHr128N133(context, true);
	}

	public boolean isMeiYiAD71(Context context) {

		return ScreenCapturer.isMeiYiAD71(context,true);

	}

	public boolean isMeiYiPluto(Context context) {
		return ScreenCapturer.isMeiYiPluto(context, true);
	}

	public boolean isSWRK312x(Context context){
		return ScreenCapturer.isSupportAvc()&&ScreenCapturer.isSWRK312x(context,true);
	}

	public boolean isMeiYi(Context context) {
		return ScreenCapturer.isMeiYi(context,true);
	}

	public boolean isSWrk312x(Context context) {
		return ScreenCapturer.isSWRK312x(context,true);
	}
	/**
	 * Asks the player IP info manager to sync this player's info; synchronizationIp asks the same
	 * manager to broadcast the IP info instead.
	 */
	@Override
	public void synchronizationInfo() {
		final PlayerIpInfoManager info=(PlayerIpInfoManager) ManagerProvider.
				getManager(ManagerProvider.PLAYERIPINFOMANAGER);
		info.syncPlayerInfo();
	}

	@Override
	public void synchronizationIp() {

		PlayerIpInfoManager ipInfoManager = (PlayerIpInfoManager) ManagerProvider
				.getManager(ManagerProvider.PLAYERIPINFOMANAGER);
		ipInfoManager.broadcastIpInfo();

	}
	@Override
	public boolean isSupportMonitor() {
		return ScreenCapturer.isSupportMonitor();
	}


	/**
	 * The recording directory is the configured work directory plus /record; getFilePrefix and
	 * getAdFilePrefix build their paths from the same root.
	 */
	@Override
	public String getRtcRecordPath() {
		final ConfigurationManager configCode = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return configCode.getWorkDirectory() + "/record";
	}

	@Override
	public String getPlayerCode() {
		final ConfigurationManager configCode = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return configCode.getCode();
	}

	@Override
	public PlayerInfo getLocalPlayerInfo() {
		// Cached in a static field and loaded once from the player info table by device id. A null lookup
		// is retried on the next call.
		if (localPlayerInfo == null) {
			final ApplicationStateManager application = (ApplicationStateManager)
					ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			Context context = application.getContext();
			// The device id comes from the provider registered with DataProviderUtil, not directly
			// from this instance.
			localPlayerInfo = PlayerInfoDbHelper.getInstance()
					.selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
		}
		return localPlayerInfo;
	}

	/**
	 * A null argument is ignored, so this cannot clear the cached record; the write goes to the
	 * static field, shared by all instances.
	 */
	@Override
	public void setLocalPlayerInfo(PlayerInfo localPlayerInfo) {
		if (localPlayerInfo != null) {
			this.localPlayerInfo = localPlayerInfo;
		}
	}


	@Override
	public void startActivity(String packageName) {
		final ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		if (applicationStateManager != null) {
			IPlayerWindow playerWindow = applicationStateManager.getPlayerWindow();
			if (playerWindow != null) {
				playerWindow.showActivity(packageName);
			}
		}
	}

	/**
	 * Unlike the fixed-flag device checks above, the caller passes its own needLog value through.
	 */
	public boolean isQuanShiTongRK3368(Context context, boolean needLog) {
		return ScreenCapturer.isQuanShiTongRK3368(context, needLog);
	}

	/**
	 * Reads the code through the configuration manager and also stores that manager in the config
	 * field.
	 */
	@Override
	public String getCode() {
		config = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);
		return config.getCode();
	}

	/**
	 * Three outcomes: a live call activity decides the result through its own toggleCall, a
	 * finishing activity gives true without toggling, and no activity gives false.
	 */
	@Override
	public boolean toggleCall() {
		final CallActivity activity = LauncherApplication.getInstance().getCallActivity();
		if (activity != null && !activity.isFinishing()) {
			return activity.toggleCall();
		}
		return activity != null;
	}

	@Override
	public void onKeyEvent(int keyCode, KeyEvent event) {
		ExtDeviceKeyHandler.getInstance().onKeyEvent(keyCode, event);
	}

	@Override
	public Context getAppContext() {
		return LauncherApplication.getAppContext();
	}

	/**
	 * Reads the static on/off value kept by ScreenStateReceiver.
	 */
	@Override
	public int getScreenState() {
		return ScreenStateReceiver.sScreenOnOff;
	}

	/**
	 * Does nothing when the application context is unavailable; otherwise calls
	 * SystemService.openhdmiandlvds or closehdmiandlvds according to open.
	 */
	@Override
	public void changeHdmiState(boolean open) {
		Context appContext = getAppContext();
		if (appContext != null) {
			if (open) {
				SystemService.openhdmiandlvds(appContext);
			} else {
				SystemService.closehdmiandlvds(appContext);
			}
		}
	}

	/**
	 * The message id is handed to the player window as is; hideGlobalMessageDialog cancels by the
	 * same id.
	 */
	@Override
	public void showGlobalMessageDialog(int messageId) {
		final ApplicationStateManager applicationStateManager = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow window = applicationStateManager.getPlayerWindow();
		if (window != null) {
			window.showMessage(messageId);
		}
	}

	@Override
	public void hideGlobalMessageDialog(int messageId) {
		final ApplicationStateManager applicationStateManager = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow window = applicationStateManager.getPlayerWindow();
		if (window != null) {
			window.cancelMessage(messageId);
		}
	}

	/**
	 * Null guards for the helper fields; the methods of this class reach the helpers through these
	 * getters rather than through the fields.
	 */
	private ImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new ImageManager();
		}
		return imageManager;
	}

	private CacheManager getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}

	private ActionManager getActionManager() {
		if (actionManager == null) {
			actionManager = new ActionManager();
		}
		return actionManager;
	}

	private ImageCache getImageCache() {
		if (imagecache == null) {
			imagecache = new ImageCache(getImageManager());
		}
		return imagecache;
	}

	private IPlayerConfig getIPlayerConfig() {
		if (playerconfig == null) {
			playerconfig = new PlayerConfig();
		}
		return playerconfig;
	}

	/**
	 * Dispatches on a type key, ignoring case. The keys are tested in three separate if chains
	 * (server_ip; playcode and highwayinfo; the rest), and because the keys differ, each type
	 * reaches at most one branch. Any exception, including a failed cast, is logged and the result
	 * so far is returned; unknown types give null.
	 */
	@Override
	public Object getData(String type, Object... parameters) {
		Object result = null;
		try {
			if ("server_ip".equalsIgnoreCase(type)) {
				final ServerManager serverManager = (ServerManager)
						ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
				result = serverManager.getServerIp();
			}

			if ("playcode".equalsIgnoreCase(type)) {
				final ConfigurationManager configCode = (ConfigurationManager)
						ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
				result = configCode.getCode();
			} else if ("highwayinfo".equalsIgnoreCase(type)) {//高速公路
				// The string form of each non-null parameter is one road code. Codes that have
				// events are cached under that code, and the events of all codes are joined in
				// parameter order. With no parameters the result stays null; codes with no events
				// give an empty array.
				if (parameters.length > 0) {
					List<String> events = new ArrayList<String>();
					for (Object obj : parameters) {
						if (obj != null) {
							String code = obj.toString();
							List<String> e = getEvents(code);
							if (e != null && e.size() > 0) {
								getCacheManager().push(code, e);
								events.addAll(e);
							}
						}
					}
					String[] objs = new String[events.size()];
					String[] eventinfo = events.toArray(objs);
					result = eventinfo;
				}
			}

			// Reads only what highwayinfo cached earlier, with no network access, and returns it
			// in the same String[] shape.
			if ("highwayinfocache".equalsIgnoreCase(type)) {
				if (parameters.length > 0) {
					List<String> events = new ArrayList<String>();
					for (Object obj : parameters) {
						if (obj != null) {
							String code = obj.toString();
							List<String> e = getCacheManager().get(code);
							if (e != null && e.size() > 0) {
								events.addAll(e);
							}
						}
					}
					String[] objs = new String[events.size()];
					String[] eventinfo = events.toArray(objs);
					result = eventinfo;
				}
			} else if ("weather".equalsIgnoreCase(type)) {
				if (parameters.length > 0 && parameters[0] instanceof String) {
					String city = (String) parameters[0];
					final RoutineManager routineManager =
							(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
					result = routineManager.getRemoteDataRoutine().getWeather(city);
				}
			} else if ("current_weather".equalsIgnoreCase(type)) {
				if (parameters.length > 0 && parameters[0] instanceof String) {
					String city = (String) parameters[0];
					final RoutineManager routineManager =
							(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
					result = routineManager.getRemoteDataRoutine().getCurrentWeather(city);
				}
			} else if ("queue".equalsIgnoreCase(type)) {
				final RoutineManager routineManager =
						(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
				final ApplicationStateManager application = (ApplicationStateManager)
						ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				String deviceId = SystemService.getDeviceId(application.getContext());
				result = routineManager.getRemoteDataRoutine().getQueueInfo(deviceId);
				QueueModel[] models = (QueueModel[]) result;
				if (models != null && models.length != 0) {
					List<String> ids = new ArrayList<String>();
					for (int i = 0; i < models.length; i++) {
						ids.add(models[i].getId());
					}
					boolean returnflag = routineManager.getRemoteDataRoutine().setQueueDataState(ids);
					Log.i("queue", "同步排队信息状态:" + returnflag);
				}
			} else if ("volume".equalsIgnoreCase(type)) {
				final ApplicationStateManager manager =
						(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				result = VolumeService.getVolume2(manager.getContext());
			} else if ("advertisement".equalsIgnoreCase(type)) {
				if (parameters.length > 0 &&
						parameters[0] instanceof onFinishListener&&
						parameters[1] instanceof String &&
						parameters[2] instanceof String
				) {
					String action = (String) parameters[2];
					onFinishListener<AdvertisementListModel> onFinishListener = (onFinishListener<AdvertisementListModel>) parameters[0];
					String advertisementType = (String) parameters[1];
					final RoutineManager routineManager =
							(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
					if ("addlistener".equalsIgnoreCase(action)) {
						result = routineManager.getRemoteDataRoutine().requestAdvertisementList(
								advertisementType, onFinishListener);
					} else if ("removelistener".equalsIgnoreCase(action)) {
						result = routineManager.getRemoteDataRoutine().removeAdlistener(advertisementType, onFinishListener);
					}
				}
			} else if ("webpicture".equalsIgnoreCase(type)) {
				if (parameters.length > 0 && parameters[0] instanceof String && parameters[1] instanceof AndroidHttpClient) {
					String url = (String) parameters[0];
					AndroidHttpClient androidHttpClient = (AndroidHttpClient) parameters[1];
					result = false;
					InputStream inputStream = null;
					BufferedOutputStream bufferedOutputStream = null;
					try {
						// The URL-encoded URL becomes the file name, so each URL maps to one file
						// under resource/webpic, and the delete further down makes a repeat
						// download overwrite it.
						String name = URLEncoder.encode(url, "UTF-8");
						final ConfigurationManager config = (ConfigurationManager)
								ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
						final String fileName = config.getWorkDirectory() + "/resource" + "/webpic" + "/" + name;
						HttpGet httpget = new HttpGet(url);
						HttpResponse httpResponse = androidHttpClient.execute(httpget);
						int statuscode = httpResponse.getStatusLine().getStatusCode();
						// A return here leaves getData at once with false; the finally still
						// closes the streams and the client.
						if (statuscode != 200) {
							return result;
						}
						HttpEntity entity = httpResponse.getEntity();
						// Only JPEG, JPG, PNG and BMP content types are stored; any other type
						// returns false before a file is created.
						if (!entity.getContentType().getValue().matches("image/jpeg|image/jpg|image/png|image/bmp")) {
							return result;
						}
						inputStream = entity.getContent();
						long total = entity.getContentLength();
						File file = new File(fileName);
						File dir = file.getParentFile();
						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (file.exists()) {
							file.delete();
						}
						bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
						byte[] buffer = new byte[1024 * 10];
						int len = 0;
						long count = 0;
						// Copies in 10240-byte chunks until Content-Length bytes are written, or
						// until the end of the stream when the length is unknown. The
						// interrupt check between chunks lets a cancelled thread stop the
						// download, and the exception lands in the catch, leaving false.
						while (total < 0 || count < total) {
							len = inputStream.read(buffer, 0, buffer.length);
							if (len == -1 && total < 0) {
								break;
							}
							bufferedOutputStream.write(buffer, 0, len);
							count += len;
							ThreadTool.checkInterruped();
						}
						result = true;
						return result;
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						if (androidHttpClient != null) {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									PlayerLogWriter.getLogWriter().log(e);
								}
							}
							if (bufferedOutputStream != null) {
								try {
									bufferedOutputStream.close();
								} catch (IOException e) {
									PlayerLogWriter.getLogWriter().log(e);
								}
							}
							androidHttpClient.close();
						}
					}
				}
			} else if ("table".equalsIgnoreCase(type)) {
				if (parameters.length > 0 && parameters[0] instanceof String) {
					String src = (String) parameters[0];
					RoutineManager routineManager =
							(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
					result = routineManager.getRemoteDataRoutine().getTable(src);
				}

			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return result;
	}

	public Picasso getPicassoInstance(Context context) {
		return Picasso.get();
	}

	/**
	 * Assumes the application manager holds a player holder; the current task comes straight from
	 * that holder.
	 */
	public ProgramSendModel getCurrentProgramTask() {
		ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		IPlayerHolder playerHolder = applicationStateManager.getPlayerHolder();
		return playerHolder.getCurrentTask();
	}

	/**
	 * Looks up a name on the web data page through the RssResponder findbyname action, with the
	 * name URL-encoded first. The reply is decoded as MacaoBus, and its second field is returned
	 * only when first equals true, ignoring case. An empty host or name, an empty reply, any other
	 * flag or any exception gives null, and the HTTP client is closed in all cases.
	 */
	public String getMacaoBusData(String src) {
		AndroidHttpClient androidHttpClient = null;
		try {
			final ServerManager serverManager = (ServerManager)
					ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			String host = serverManager.getWebDataPageUrl();
			if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(src)) {
				src = URLEncoder.encode(src, "utf-8");
				String url = String.format("%s?responderId=RssResponder&action=findbyname&data=%s", host, src);
				androidHttpClient = AndroidHttpClient.newInstance("macaobus");
				cn.renleno.www.player.services.download.HttpGet get =
						new cn.renleno.www.player.services.download.HttpGet(androidHttpClient);
				String response = get.request(url);
				if (!TextUtils.isEmpty(response)) {
					MacaoBus bus = GSONHelper.getInstance().fromJson(response, MacaoBus.class);
					if (bus != null && bus.getFirst() != null && bus.getFirst().equalsIgnoreCase("true")) {
						return bus.getSecond();
					}
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			if (androidHttpClient != null) {
				androidHttpClient.close();
			}
		}
		return null;
	}

	/**
	 * Returns a sorted copy of the configured camera set, so callers may change the list freely; a
	 * null set gives an empty list.
	 */
	@Override
	public List<String> getCheckedCamera() {
		ConfigurationManager configurationManager = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		Set<String> set = configurationManager.getCheckedCamera();
		List<String> checkedCamera;
		if (set != null) {
			checkedCamera = new ArrayList<String>(set);
			Collections.sort(checkedCamera);
		} else {
			checkedCamera = new ArrayList<String>();
		}
		return checkedCamera;
	}

	@Override
	public String getLocalIpAddress(boolean onlyOneIp) {
		ConfigurationManager configurationManager = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return configurationManager.getLocalIpAddress(onlyOneIp);
	}

	/**
	 * The no-argument form asks for a single address.
	 */
	@Override
	public String getLocalIpAddress() {
		return getLocalIpAddress(true);
	}

	/**
	 * Plain holder set by setCurrentInpatient; it is not synchronized and stays null until set.
	 */
	Inpatient inpatient;

	@Override
	public Inpatient getCurrentInpatient() {
		return inpatient;
	}

	@Override
	public void setCurrentInpatient(Inpatient inpatient) {
		this.inpatient = inpatient;
	}

	@Override
	public CameraCorrectionParameter getCameraCorrectionPara() {
		ConfigurationManager configurationManager = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return configurationManager.getCameraPara();
	}

	/**
	 * Fetches the sync group for this device. Unlike getMacaoBusData, failures are not swallowed:
	 * an empty reply throws, and every exception is logged and rethrown. A missing host or device
	 * id, or a first flag other than true, gives null; the client is closed either way.
	 */
	@Override
	public List<SyncGroupItem> getSycGroup() throws Exception {
		AndroidHttpClient androidHttpClient = null;
		try {
			final ServerManager serverManager = (ServerManager)
					ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			String host = serverManager.getWebDataPageUrl();
			String deviceId = getDeviceId();
			if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(deviceId)) {
				String url = String.format("%s?responderID=sycgroup&action=findsyncmedicalplayersbydeviceid&deviceId=%s",
						host, deviceId);
				androidHttpClient = AndroidHttpClient.newInstance("SycGroup");
				cn.renleno.www.player.services.download.HttpGet get =
						new cn.renleno.www.player.services.download.HttpGet(androidHttpClient);
				String response = get.request(url);
				if (TextUtils.isEmpty(response)) {
					throw new Exception("error network");
				}
				// The TypeToken supplies SycGroup's type to Gson; the List<SyncGroupItem> field is
				// then filled using its declared element type.
				TypeToken typeToken = new TypeToken<SycGroup>() {
				};
				Type type = typeToken.getType();
				SycGroup sycGroup = (SycGroup) GSONHelper.getInstance().fromJson(response, type);
				if (sycGroup != null && sycGroup.getFirst() != null && sycGroup.getFirst().equalsIgnoreCase("true")) {
					return sycGroup.getSecond();
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			throw ex;
		} finally {
			if (androidHttpClient != null) {
				androidHttpClient.close();
			}
		}
		return null;
	}

	/**
	 * Returns the call-window permit only when none is available, so repeated calls never raise
	 * the count above one. It shares the instance lock with startCallActivity, which calls it from
	 * inside.
	 */
	@Override
	public synchronized void releaseSemaphoreCallActivity(RtcCallModel rtcCallModel) {
		if (rtcCallModel != null) {
			Log.i(tag, "==onUdp=semaphoreCallActivity==release=before = " + rtcCallModel.getSessionId());
		}
		if (DataProvider.semaphoreCallActivity.availablePermits() <= 0) {
			DataProvider.semaphoreCallActivity.release();
			if (rtcCallModel != null) {
				Log.i(tag, "==onUdp=semaphoreCallActivity==release=relase = " + rtcCallModel.getSessionId());
			}
		}
	}

	/**
	 * Routes a call add or cancel to the call window. A live window receives the data and is
	 * brought forward with a plain intent. Otherwise the one-permit semaphore decides: the holder
	 * either applies the data to a window that appeared in the meantime, launches a new window for
	 * an add, or schedules a retry. A busy permit schedules a retry and, after long enough, frees
	 * the permit.
	 */
	@Override
	public synchronized void startCallActivity(final Context context, final RtcCallModel rtcCallModel, final boolean isAdd) {
		CallActivity callActivity = LauncherApplication.getInstance().getCallActivity();
		boolean isFinishing = false;
		// A finishing activity fails this test and goes to the semaphore path below.
		if (callActivity != null && callActivity.isFinishing() == false) {
			if (isAdd) {//增加
				if (rtcCallModel != null) {
					callActivity.addNewCallData(rtcCallModel);
				}
			} else {//取消
				if (rtcCallModel != null) {
					callActivity.cancelCall(rtcCallModel);
				}
			}
			// The window class depends on GlobalVar.sCallWindowSize: CallActivity when it is null,
			// CallActivity2 otherwise. No extras are added because the data was already handed
			// over above.
			Intent intent = new Intent(context, GlobalVar.sCallWindowSize == null
					? CallActivity.class : CallActivity2.class);
			context.startActivity(intent);
		} else {
			try {
				// Does not block: when the permit is held elsewhere this returns false at once,
				// and the request is retried later instead of waiting.
				boolean acquire = semaphoreCallActivity.tryAcquire(1);
				if (acquire) {
					// Read again after acquiring the permit, because a window may have been
					// created between the first check and the acquire.
					callActivity = LauncherApplication.getInstance().getCallActivity();
					if (callActivity != null) {
						isFinishing = callActivity.isFinishing();
					}
					if (callActivity != null && !isFinishing) {
						if (rtcCallModel != null) {
							if (isAdd) {//增加
								callActivity.addNewCallData(rtcCallModel);
							} else {//取消
								callActivity.cancelCall(rtcCallModel);
							}
						}
						// The data went to an existing window, so nothing is launched and the
						// permit goes back at once.
						releaseSemaphoreCallActivity(rtcCallModel);
					} else if (isAdd && callActivity == null) {
						Intent intent = new Intent(context, GlobalVar.sCallWindowSize == null
								? CallActivity.class : CallActivity2.class);
						Bundle bundle = new Bundle();
						if (rtcCallModel != null) {
							// The model travels as a serializable extra under this key, and the
							// player code travels under code.
							bundle.putSerializable("org.bradarex.apprtc.CALL_RTC_CALL_MODEL", rtcCallModel);
						}
						intent.putExtras(bundle);
						intent.putExtra("code", this.getCode());
						context.startActivity(intent);
						// The permit is kept after this launch. This time starts the 2000 ms
						// windows that the busy branch below uses to free the permit if it is
						// never returned.
						createCallActivityTime = System.currentTimeMillis();
					} else {
						// A finishing window cannot take new data, so the request is retried after
						// 500 ms and the permit is returned now.
						if (callActivity != null && isFinishing) {
							// mHandle is static and only getInstance creates it, so this makes
							// sure it exists before posting.
							if (mHandle == null) {
								getInstance();
							}
							mHandle.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The retry runs only for a model that still applies: any
									// cancel, a local call, or an add whose session the UDP client
									// still holds.
									if (rtcCallModel != null &&
											(isAdd == false || rtcCallModel.isLocalCall() ||
													UdpChannelClient.getInstance().isContainSession(rtcCallModel))
											) {
										startCallActivity(context, rtcCallModel, isAdd);
									}
								}
							}, 500);
						}
						releaseSemaphoreCallActivity(rtcCallModel);
					}
				} else {
					// The permit is busy because another launch is in progress, so the same
					// request is retried in 500 ms on the main thread.
					if (mHandle == null) {
						getInstance();
					}
					mHandle.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (rtcCallModel != null &&
									(isAdd == false || rtcCallModel.isLocalCall() ||
											UdpChannelClient.getInstance().isContainSession(rtcCallModel))
									) {
								startCallActivity(context, rtcCallModel, isAdd);
							}
						}
					}, 500);
					// Forced release: each time more than 2000 ms have passed since
					// createCallActivityTime, the mark moves to now and times grows, and the
					// second such window frees the permit and resets both. For example, with a
					// launch at 0 ms and retries every 500 ms, the count rises at about 2500 ms
					// and again at about 5000 ms, where the permit is released. Nothing is counted
					// while createCallActivityTime is 0.
					long currTime = System.currentTimeMillis();
					if (createCallActivityTime > 0) {
						if (currTime - createCallActivityTime > 2000) {
							createCallActivityTime = currTime;
							times++;
						}
					}
					if (times > 1) {
						times = 0;
						createCallActivityTime = 0;
						releaseSemaphoreCallActivity(rtcCallModel);
					}
				}
			} catch (IllegalArgumentException e) {
				// The permit is returned on this exception so that a failed attempt does not leave
				// it held.
				e.printStackTrace();
				releaseSemaphoreCallActivity(rtcCallModel);
			}
		}
	}

	/**
	 * Prefers the context set through setContext and falls back to the application manager's
	 * context; the result is null when neither is available. getDeviceIp follows the same order.
	 */
	@Override
	public String getDeviceId() {
		String deviceId = null;
		if (context != null) {
			deviceId = TerminalInfoUtil.getDeviceId(context);
		} else {
			final ApplicationStateManager application = (ApplicationStateManager)
					ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			if (application.getContext() != null) {
				deviceId = TerminalInfoUtil.getDeviceId(application.getContext());
			}
		}
		return deviceId;
	}

	/**
	 * Reads the server manager's NotWait getter, the same value getWebDataPageUrl falls back to
	 * when it is interrupted.
	 */
	public String getWebDataPageUrlNotWait() {
		final ServerManager serverManager = (ServerManager)
				ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		return serverManager.getWebDataPageUrlNotWait();
	}

	@Override
	public String getDeviceIp() {
		String deviceIp = null;
		if (context != null) {
			deviceIp = TerminalInfoUtil.getDeviceIp(context);
		} else {
			final ApplicationStateManager application = (ApplicationStateManager)
					ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			if (application.getContext() != null) {
				deviceIp = TerminalInfoUtil.getDeviceIp(application.getContext());
			}
		}
		return deviceIp;
	}

	/**
	 * Any exception from the server manager is swallowed and yields null; isOnline likewise turns
	 * an exception into false.
	 */
	public String getWebDataDownloadPageUrl() {
		String url = null;
		try {
			final ServerManager serverManager = (ServerManager)
					ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			url = serverManager.getWebDataDownloadPageUrl();
		} catch (Exception e) {
		}
		return url;
	}

	public String getHttpHostNotWait() {
		final ServerManager serverManager = (ServerManager)
				ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		return serverManager.getHttpHostNotWait();
	}

	@Override
	public boolean isOnline() {
		boolean result = false;
		try {
			final ServerManager serverManager = (ServerManager)
					ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			result = serverManager.isOnline();
		} catch (Exception e) {
		}
		return result;
	}


	@Override
	public String getClientName() {
		final ConfigurationManager configCode = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return configCode.getPlayerLocalName();
	}

	/**
	 * 播放器名称，同 getClientName
	 */
	@Override
	public String getPalerName() {
		return getClientName();
	}

	@Override
	public String getWebUrl() {
		final ServerManager serverManager = (ServerManager)
				ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		return serverManager.getWebUrl();
	}

	@Override
	public void output(String fromTag) {
		PlayerLogWriter.getLogWriter().log(fromTag);
	}

	/**
	 * 设置监听：按观察者的类型放入对应的监听列表（一个对象可进入多个列表）
	 */
	@Override
	public void addObserver(Object observer) {
		if (observer instanceof IOverNumberObserver) {
			addOverNumberObserver((IOverNumberObserver) observer);
		}
		if (observer instanceof IWardInfoObserver) {
			addWardInfoObservers((IWardInfoObserver) observer);
		}
		if (observer instanceof IWardInpatientinfosObserver) {
			addIWardInpatientinfosObserver((IWardInpatientinfosObserver) observer);
		}
		if (observer instanceof IPlayerInfoItemObserver) {
			addIPlayerInfoItemObserver((IPlayerInfoItemObserver) observer);
		}
		if (observer instanceof AutoFitTextView) {
			addTextObserver((AutoFitTextView) observer);
		}
		// addObserver passes no extra arguments here, so a CallRoomContainer registered through it
		// never starts the auto-login poller; that needs addElementObserver with true.
		if (observer instanceof BaseElementView) {
			addElementObserver((BaseElementView) observer);
		}
	}

	/**
	 * 删除监听：从 addObserver 放入的各个列表中移除
	 */
	@Override
	public void removeObserver(Object observer) {
		if (observer instanceof IOverNumberObserver) {
			removeOverNumObserver(false, (IOverNumberObserver) observer);
		}
		if (observer instanceof IWardInfoObserver) {
			removeWardInfoObservers(false, (IWardInfoObserver) observer);
		}
		if (observer instanceof IWardInpatientinfosObserver) {
			removeIWardInpatientinfosObserver((IWardInpatientinfosObserver) observer);
		}
		if (observer instanceof IPlayerInfoItemObserver) {
			removeIPlayerInfoItemObserver((IPlayerInfoItemObserver) observer);
		}
		if (observer instanceof AutoFitTextView) {
			removeTextObserver(false, (AutoFitTextView) observer);
		}
		if (observer instanceof BaseElementView) {
			removeElementObserver((BaseElementView) observer);
		}
	}

	/**
	 * 通知其他排队元素刷新，发送者自身跳过
	 */
	@Override
	public void notifyQueueDataObserver(Object bness) {
		// getSpecifiedElementView returns null when nothing is registered, hence the check; the
		// sender is matched by reference.
		Vector<BaseElementView> queues = getSpecifiedElementView(QueueDataContainer.class);
		if (queues != null) {
			for (BaseElementView b : queues) {
				if (b != bness) {
					((QueueDataContainer) b).RefreshData();
				}
			}
		}
	}

	/**
	 * 通知其他诊室元素刷新候诊，发送者自身跳过
	 */
	@Override
	public void notifyCallRoomObserver(Object callId) {
		Vector<BaseElementView> rooms = getSpecifiedElementView(CallRoomContainer.class);
		if (rooms != null) {
			for (BaseElementView b : rooms) {
				if (b != callId) {
					((CallRoomContainer) b).noticeRefreshWaits();
				}
			}
		}
	}

	/**
	 * 二维码元素显示新的图片地址
	 */
	@Override
	public void notifyQRCodeImageObserver(String _bedNo) {
		// Every QR code element gets the same value; there is no sender to skip.
		Vector<BaseElementView> images = getSpecifiedElementView(QrCodeImage.class);
		if (images != null) {
			for (BaseElementView b : images) {
				((QrCodeImage) b).setImageUrl(_bedNo);
			}
		}
	}

	/**
	 * Records the needed plugin type with PluginManager before asking the window to check, so the
	 * check includes it.
	 */
	@Override
	public boolean checkPlugin(int pluginType) {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		PluginManager.getInstance().addPluginNeed(pluginType);
		return playerWindow.checkPlugins();
	}


	/**
	 * Waits through getWebDataPageUrl(1000); if the thread is interrupted, it falls back to
	 * getWebDataPageUrlNotWait.
	 */
	public String getWebDataPageUrl() {
		final ServerManager serverManager = (ServerManager)
				ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		String url = null;
		try {
			url = serverManager.getWebDataPageUrl(1000);
		} catch (InterruptedException e) {
			url = serverManager.getWebDataPageUrlNotWait();
		}
		return url;
	}

	/**
	 * Requests the road info page for this code with number=15, after waitWebReady(5000); when the
	 * web side is not ready, the result is an empty list.
	 */
	private List<String> getEvents(String code) throws InterruptedException {
		AndroidHttpClient androidHttpClient = null;
		List<String> events = new ArrayList<String>();
		try {
			final ServerManager serverManager = (ServerManager)
					ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			boolean isReady = serverManager.waitWebReady(5000);
			if (!isReady) {
				return events;
			}
			String host = serverManager.getHttpHost();
			String url = host + "/RoadWeb/RoadInfo.aspx?action=getmessageinfo&roadcode=" + code + "&number=15";
			androidHttpClient = AndroidHttpClient.newInstance("roadcode");
			cn.renleno.www.player.services.download.HttpGet get =
					new cn.renleno.www.player.services.download.HttpGet(androidHttpClient);
			String xml = get.request(url);
			if (xml != null && !TextUtils.isEmpty(xml)) {
				// The reply is parsed from its UTF-8 bytes. DOCTYPE declarations are refused where
				// the parser supports that feature, and an unsupported feature is ignored.
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					//禁止DOCTYPE，防止外部实体注入
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception ignored) {
				}
				DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				Document document = documentBuilder.parse(byteArrayInputStream);
				Node root = document.getDocumentElement();
				// Only a root element named root is read, and only its direct item children count.
				// An item becomes happenTime, a newline, then messageContent, so attributes H and
				// M give H\nM. Items without happenTime, or with happenTime but no messageContent,
				// are skipped.
				if ("root".equals(root.getNodeName())) {
					NodeList nodeList = root.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node item = nodeList.item(i);
						if ("item".equals(item.getNodeName())) {
							String event = "";
							NamedNodeMap attributes = item.getAttributes();
							Node happenTime = attributes.getNamedItem("happenTime");
							if (happenTime != null) {
								event = event + happenTime.getNodeValue() + "\n";
								Node messageContent = attributes.getNamedItem("messageContent");
								if (messageContent != null) {
									event += messageContent.getNodeValue();
									events.add(event);
								}
							}
						}
					}
				}
			}

		} catch (InterruptedException e) {
			// Interruption is logged and rethrown, so the highwayinfo loop in getData stops at
			// once. Other failures are logged and return the events parsed so far.
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			if (androidHttpClient != null) {
				androidHttpClient.close();
			}
		}
		return events;
	}


	/**
	 * Only two types are handled: statistic goes to LogManager.log with true, and interactioninfo
	 * goes to logInteractioninfo. Other types are dropped, and a null type throws on equals.
	 */
	@Override
	public void sendData(String type, Object[] parameters) {
		LogManager lm = (LogManager) ManagerProvider
				.getManager(ManagerProvider.LOGMANAGER);
		if (type.equals("statistic") && lm != null )
			lm.log(type, parameters, true);
		if (type.equals("interactioninfo") && lm != null)
			lm.logInteractioninfo(type, parameters);
	}

	/**
	 * Resource paths hang off the work directory: /resource for program files, and
	 * /advertisement/resource for advertisements in getAdFilePrefix.
	 */
	@Override
	public String getFilePrefix() {
		final ConfigurationManager manager = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return manager.getWorkDirectory() + "/resource";
	}

	@Override
	public String getAdFilePrefix() {
		final ConfigurationManager manager = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		StringBuffer sb = new StringBuffer();
		String str = sb.append(manager.getWorkDirectory()).
                append("/advertisement").append( "/resource").toString();
		return str;
	}

	/**
	 * Both bitmap lookups go through the null-guarded ImageCache with the requested size.
	 */
	@Override
	public Bitmap getBitmap(String file, int reqWidth, int reqHeigtht) {
		return getImageCache().getBitmap(file, reqWidth, reqHeigtht);
	}

	@Override
	public Bitmap getUrlBitmap(String sourceURL, int reqWidth, int reqHeigtht) {
		return getImageCache().getUrlBitmap(sourceURL, reqWidth, reqHeigtht);
	}

	@Override
	public void onAction(ActionData data) {
		getActionManager().onAction(data);
	}
    
    /* *
     * 
     * @param bundle
     *
     * @Description 传递bundle，跳转相应的activity
     */
	@Override
	public void tvModularToActivity(Bundle bundle) {
		// Reads the target from the tvModularToActivity key and forwards it together with the
		// whole bundle; a null bundle throws here.
		final ApplicationStateManager applicationStateManager =
				(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		applicationStateManager.getPlayerWindow().tvModularToActivity(bundle.getString("tvModularToActivity"), bundle);
	}

	/**
	 * 设置模板元素监听
	 *
	 * @param ele 元素
	 *            objects
	 */
	public void addElementObserver(BaseElementView ele, Object... objects) {
		// Duplicates are ignored. A CallRoomContainer starts the auto-login poller
		// only when objects[0] is Boolean true and it has a non-empty login URL. While the poller
		// runs, later login URLs are not used.
		if (ele != null && !baseElementViews.contains(ele)) {
			baseElementViews.add(ele);
			if (ele instanceof CallRoomContainer) {
				boolean isLogin = false;
				if (objects != null && objects.length > 0 && objects[0] != null && objects[0] instanceof Boolean) {
					isLogin = (boolean) objects[0];
				}
				String loginUrl = null;
				if (ele instanceof CallRoomContainer) {
					loginUrl = ((CallRoomContainer) ele).getLoginUrl();
				}
				if (isLogin && !TextUtils.isEmpty(loginUrl)) {
					threadPoolStartManager(loginUrl);
				}
			}
		}
	}

	/**
	 * 删除所有监听元素
	 */
	public void removeAllElementObservers() {
		// Clears the list without stopping the poller, unlike removeElementObserver for a call
		// room.
		baseElementViews.clear();
	}

	/**
	 * 删除模板元素监听
	 *
	 * @param ele 元素
	 */
	public void removeElementObserver(BaseElementView ele) {
		if (baseElementViews != null && ele != null && baseElementViews.contains(ele)) {
			baseElementViews.remove(ele);
			// Only removing a CallRoomContainer stops the poller.
			if (ele instanceof CallRoomContainer) {
				threadPoolStopManager();
			}
		}
	}

	//刷新元素
	public void noticeElementObservers(BaseElementView ele, Object... objects) {
		// Refreshes every registered element except ele, compared with equals. Queue containers
		// reload and call rooms refresh their waits. QR images take objects[0] as the new URL
		// (null when objects[0] is null), but only when objects is non-empty. An exception from
		// one element is logged, and the loop goes on with the next.
		try {
			if (baseElementViews != null) {
				// The walk uses an Enumeration over the Vector, which does not throw when the list
				// changes during the walk.
				Enumeration<BaseElementView> elements = baseElementViews.elements();
				while (elements.hasMoreElements()) {
					try {
						BaseElementView e = elements.nextElement();
						if (e != null && !e.equals(ele)) {
							if (e instanceof QueueDataContainer) {
								((QueueDataContainer) e).RefreshData();
							} else if (e instanceof QrCodeImage) {
								if (objects != null && objects.length > 0) {
									String url = null;
									if (objects[0] != null) {
										url = objects[0].toString();
									}
									((QrCodeImage) e).setImageUrl(url);
								}
							} else if (e instanceof CallRoomContainer) {
								if (e instanceof CallRoomContainer) {
									((CallRoomContainer) e).noticeRefreshWaits();
								}
							}
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public IPlayerConfig getPlayerConfig() {
		return getIPlayerConfig();
	}

	/**
	 * Both dictionary lookups read the system config table opened with the application manager's
	 * context.
	 */
	@Override
	public DictionaryModel getDictionaryModelByKey(String key) {
		final ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		SystemConfigTable systemConfigDb = SystemConfigTable.getInstance(context);
		DictionaryModel dictionaryModel = systemConfigDb.selectDictionaryByDicCode(key);
		return dictionaryModel;
	}

	@Override
	public List<DictionaryModel> getDictionaryByParentDicCode(String parentDicCode) {
		final ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		SystemConfigTable systemConfigDb = SystemConfigTable.getInstance(context);
		List<DictionaryModel> dictionaryModels = systemConfigDb.selectDictionaryByParentDicCode(parentDicCode);
		return dictionaryModels;
	}

	/**
	 * showCall, hideCall and backToHome assume the application manager has a player window; none
	 * of them null-checks it.
	 */
	@Override
	public void showCall(CallWinModel callWinModel) {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		playerWindow.showCall(callWinModel);
	}

	//隐藏呼叫界面
	@Override
	public void hideCall() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		playerWindow.hideCall();
	}

	//回到首页
	@Override
	public void backToHome() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		playerWindow.backToHome();
	}

	/**
	 * Same as checkPlugin with plugin type 2.
	 */
	public boolean checkVlcPlugins() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		IPlayerWindow playerWindow = application.getPlayerWindow();
		PluginManager.getInstance().addPluginNeed(2);
		return playerWindow.checkPlugins();
	}

	/**
	 * Cancels the LED call information for this model, tagged with the player code.
	 */
	@Override
	public void cancelLedCallInformation(RtcCallModel rtcCallModel) {
		LedManager.getInstance().ledCancelCallInformation(rtcCallModel,this.getCode());
	}

	/**
	 * The handset signal setting is saved and read through the configuration manager, with the
	 * application manager's context.
	 */
	@Override
	public void saveHandsetSignalConfig(boolean hasCall) {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		final ConfigurationManager config = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		config.saveHandsetSignalConfig(context, hasCall);
	}

	@Override
	public boolean getHandsetSignalConfig() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		final ConfigurationManager config = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		return config.getHandsetSignalConfig(context);
	}

	/**
	 * The call volume's upper limit in steps of STREAM_VOICE_CALL: the max volume setting (a
	 * percentage, set by the timed max volume) of the stream's maximum; the stream's maximum when
	 * no limit is set.
	 */
	public int getMaxLimitationVomule() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		final ConfigurationManager config = (ConfigurationManager)
				ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		String maxVolume = config.getMaxVolume();
		if (TextUtils.isEmpty(maxVolume)) {
			return streamMaxVolume;
		}
		// Worked case: a setting of 50 with a stream maximum of 15 gives round(750 / 100.0) =
		// round(7.5) = 8 steps, while an empty setting returns 15 unchanged. A non-numeric setting
		// makes parseInt throw.
		return (int) Math.round(Integer.parseInt(maxVolume) * streamMaxVolume / 100.0);
	}

	/**
	 * Uses the stored context with the flag false for both checks: ORIGIN_PLAYER when isLango351
	 * or isLango560 holds, EXO_PLAYER otherwise.
	 */
	@Override
	public LiveVideoViewAdapter.VideoPlayerType getDefaultVideoPlayerType() {
		if (ScreenCapturer.isLango351(context,false)||
				ScreenCapturer.isLango560(context,false)){
			return LiveVideoViewAdapter.VideoPlayerType.ORIGIN_PLAYER;
		}
		return LiveVideoViewAdapter.VideoPlayerType.EXO_PLAYER;
	}

	/**
	 * The SOS state and the proxy data come from per-context managers fetched with the application
	 * manager's context.
	 */
	@Override
	public boolean isSosStateBusy() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		return SosEventManager.getInstance(context).isSosStateBusy();
	}

	@Override
	public List<PlayerInfo> getCurrentProxyDevice() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		return RtcCallProxyManager.getInstance(context).getCurrentProxyDevice();
	}

	@Override
	public void saveProxyTime(ProxyTime time) {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		RtcCallProxyManager.getInstance(context);
		RtcCallProxyManager.saveProxyTime(context,time);
	}

	@Override
	public ProxyTime getProxyTime() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		Context context = application.getContext();
		RtcCallProxyManager.getInstance(context);
		return RtcCallProxyManager.getProxyTime(context);
	}

	@Override
	public void uploadRtcCallLog() {
		// Runs the UPLOAD_RTC_CALL_LOG handler of the routines ActionManager, not the
		// ActionManager field of this class, with true and no data.
		cn.renleno.www.player.service.routines.actions.ActionManager.instance().getHandler(cn.renleno.www.player.service.routines.actions.ActionManager.UPLOAD_RTC_CALL_LOG).handle(true,null);
	}

	@Override
			public void outputLog(String flag,String content) {
		final LogManager logManager=(LogManager)
				ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		logManager.log(flag,content);
		}

	/**
	 * 设置监听载体
	 * @param on
	 */
	public synchronized void addOverNumberObserver(IOverNumberObserver on) {
		if (numberObservers == null) {
			return;
		}
		// Null and duplicate observers are ignored. The add, remove and notify methods of this
		// list share the instance lock.
		if (on != null && !numberObservers.contains(on)) {
			numberObservers.add(on);
		}
	}


	/**
	 * 删除监听
	 * @param all
	 * @param on
	 */
	public synchronized void removeOverNumObserver(boolean all, IOverNumberObserver on) {
		if (numberObservers == null) {
			return;
		}
		// When all is true, every observer is cleared and on is ignored; otherwise only on is
		// removed.
		if (all) {
			numberObservers.clear();
		} else if (on != null) {
			numberObservers.remove(on);
		}
	}

	/**
	 * 通知观察
	 */
	@Override
	public void noticeOverNumObservers() {
		// Type 1 asks every observer for its over-number value.
		noticeOverNumObservers(1,null);
	}

	/**
	 * 通知观察
	 */
	@Override
	public synchronized void noticeOverNumObservers(int type,String msg) {
		try{
		if (numberObservers != null) {
			Enumeration<IOverNumberObserver> elements = numberObservers.elements();
			while (elements.hasMoreElements()) {
				try{
					IOverNumberObserver e = elements.nextElement();
					if (e != null){
						// Type 1 calls getOverNumber. Type 2 shows msg, or hides the instant
						// message when msg is null, empty or blank. Other types do nothing. A
						// failure in one observer is logged without stopping the rest.
						if (type == 1){
							e.getOverNumber();
						}else if(type == 2){
							if (TextUtils.isEmpty(msg)){
								e.hideInstantMsg();
							}else if (TextUtils.isEmpty(msg.trim())){
								e.hideInstantMsg();
							}else {
								e.showInstantMsg(msg);
							}
						}
					}

				}catch (Exception e){
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}catch (Exception e){
		PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Same rules as the over-number list: synchronized, with nulls and duplicates ignored.
	 */
	public synchronized void addWardInfoObservers(IWardInfoObserver on) {
		if (wardInfoObservers == null) {
			return;
		}
		if (on != null && !wardInfoObservers.contains(on)) {
			wardInfoObservers.add(on);
		}
	}

	public synchronized void removeWardInfoObservers(boolean all, IWardInfoObserver on) {
		if (wardInfoObservers == null) {
			return;
		}
		if (all) {
			wardInfoObservers.clear();
		} else if (on != null) {
			wardInfoObservers.remove(on);
		}
	}

	@Override
	public synchronized void noticeWardInfoObservers() {
		noticeWardInfoObservers(null);
	}

	/**
	 * Each registered ward observer gets upData; a failure is logged and the remaining observers
	 * are still notified.
	 */
	@Override
	public synchronized void noticeWardInfoObservers(String msg) {
		try{
			if (wardInfoObservers != null) {
				Enumeration<IWardInfoObserver> elements = wardInfoObservers.elements();
				while (elements.hasMoreElements()) {
					try {
						IWardInfoObserver e = elements.nextElement();
						if (e != null) {
							e.upData();
						}
					}catch (Exception e){
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}
		}catch (Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
	}




	//启动透明界面
    @Override
    public void startTransparentActivityForTopMost() {
	    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
	    // rather than from an activity.
	    Intent intent = new Intent(getAppContext(), TransparentActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    getAppContext().startActivity(intent);
    }

	/**
	 * Null when the application manager or its window is missing.
	 */
	public ProgramPlayer getProgramPlayer() {
		final ApplicationStateManager application = (ApplicationStateManager)
				ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		if (application!=null){
			IPlayerWindow playerWindow = application.getPlayerWindow();
			if (playerWindow!=null){
				return playerWindow.getProgramPlayer();
			}
		}
		return null;
	}

	/**
	 * 科室绑定病区更新观察者
	 */
	private Vector<IWardInpatientinfosObserver> iWardInpatientinfosObservers = new Vector<>();
	/**
	 * These two lists accept duplicates, unlike the other observer lists, so an observer added
	 * twice is notified twice.
	 */
	private Vector<IPlayerInfoItemObserver> iPlayerInfoItemObservers = new Vector<>();

	public void addIWardInpatientinfosObserver(IWardInpatientinfosObserver observer) {
		iWardInpatientinfosObservers.add(observer);
	}

	public void removeIWardInpatientinfosObserver(IWardInpatientinfosObserver observer) {
		iWardInpatientinfosObservers.remove(observer);
	}

	@Override
	public void notifyIWardInpatientinfosObserver(String dept) {
		// A for-each over a Vector is fail-fast, so an observer must not add or remove observers
		// from inside updateObserver.
		for (IWardInpatientinfosObserver observer : iWardInpatientinfosObservers) {
			observer.updateObserver(dept);
		}

	}
	/**
	 * Player信息Item更新观察者
	 */
	public void addIPlayerInfoItemObserver(IPlayerInfoItemObserver observer) {
		iPlayerInfoItemObservers.add(observer);
	}

	public void removeIPlayerInfoItemObserver(IPlayerInfoItemObserver observer) {
		iPlayerInfoItemObservers.remove(observer);
	}

	@Override
	public void notifyIPlayerInfoItemObserver(PlayerInfo playerInfo) {
		for (IPlayerInfoItemObserver observer : iPlayerInfoItemObservers) {
			observer.updateObserver(playerInfo);
		}
	}

	/**
	 * 设置监听
	 *
	 * @param on
	 */
	public void addTextObserver(AutoFitTextView on) {
		// Null and duplicate views are ignored; unlike the over-number methods, these are not
		// synchronized and rely on the Vector's own locking.
		if (observers == null) {
			return;
		}
		if (on != null && !observers.contains(on)) {
			observers.add(on);
		}
	}

	/**
	 * 删除监听
	 *
	 * @param all
	 * @param on
	 */
	public void removeTextObserver(boolean all, AutoFitTextView on) {
		if (observers == null) {
			return;
		}
		if (all) {
			observers.clear();
		} else if (on != null) {
			observers.remove(on);
		}
	}

	/**
	 * 通知观察
	 *
	 * @param type deptCode dept
	 */
	@Override
	public void noticeTextObservers(String type, String msg) {
		try {
			if (observers != null) {
				Enumeration<AutoFitTextView> elements = observers.elements();
				while (elements.hasMoreElements()) {
					try {
						AutoFitTextView e = elements.nextElement();
						if (e != null) {
							// Acts only when type is the TextObject.TYPE_DEPT_NAME reference
							// itself (compared with ==) and msg is non-empty; other calls leave
							// the views unchanged.
							if (type == TextObject.TYPE_DEPT_NAME && !TextUtils.isEmpty(msg)) {
								e.updateContent(type, msg);
							}
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 根据类型返回相应的元素对象
	 * @param classes
	 * @return
	 */
	private Vector<BaseElementView> getSpecifiedElementView(Class... classes) {
		// Returns null, not an empty Vector, when nothing is registered or no class is given.
		// Otherwise it returns a new Vector in registration order, possibly empty, with each view
		// added once even if it matches several classes.
		Vector<BaseElementView> views = null;
		if (baseElementViews != null && !baseElementViews.isEmpty() && classes != null && classes.length != 0) {
			views = new Vector<>();
			for (BaseElementView b : baseElementViews) {
				for (int i = 0; i < classes.length; i++) {
					if (b != null && classes[i].isInstance(b)) {
						views.add(b);
						break;
					}
				}
			}
		}
		return views;
	}

	/**
	 * Returns the registered call room with the smallest lruTime, or null if there is none; for
	 * lruTime values 300, 100 and 200 it returns the one with 100. The sort works on the filtered
	 * copy, so the registration order is untouched.
	 */
	@Override
	public synchronized BaseElementView getLRUClincRoom() {
		BaseElementView view = null;
		Vector<BaseElementView> clinicRooms = getSpecifiedElementView(CallRoomContainer.class);
		if (clinicRooms != null && !clinicRooms.isEmpty()) {
			if (clinicRooms != null && !clinicRooms.isEmpty()) {
				Collections.sort(clinicRooms, new Comparator<BaseElementView>() {
					@Override
					public int compare(BaseElementView lhs, BaseElementView rhs) {
						long lhs_lruTime = 0;
						long rhs_lruTime = 0;
						if (lhs instanceof CallRoomContainer) {
							lhs_lruTime = ((CallRoomContainer) lhs).lruTime;
						}

						if (rhs instanceof CallRoomContainer) {
							rhs_lruTime = ((CallRoomContainer) rhs).lruTime;
						}
						return (lhs_lruTime - rhs_lruTime) < 0 ? -1 : 1;
					}
				});
			}
			view = clinicRooms.get(0);
		}
		return view;
	}

		/**
		 * Calls ScreenCapturer.isSmdtA83tMac with the flag false.
		 */
		public boolean isA83T(Context context) {
				return  ScreenCapturer.isSmdtA83tMac(context,false);
		}

	@Override
	public void tvPlayerOnComplete(String tvPlayerEvent) {
		final ApplicationStateManager applicationStateManager =
				(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		if (applicationStateManager != null) {
			IPlayerWindow playerWindow = applicationStateManager.getPlayerWindow();
			if (playerWindow != null) {
				playerWindow.tvPlayerOnComplete(tvPlayerEvent);
			}
		}
	}

	/**
	 * Stamps the player holder's home time with the current time in epoch milliseconds.
	 */
	@Override
	public void setTvHomeTime() {
		final ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		if (applicationStateManager != null) {
			IPlayerHolder holder = applicationStateManager.getPlayerHolder();
			if (holder != null) {
				holder.setHomeTime(System.currentTimeMillis());
			}
		}
	}


	/**
	 * Gson target for the bus lookup reply: first holds the flag as text, and second holds the
	 * value returned to the caller.
	 */
	class MacaoBus {
		private String first;
		private String second;

		public String getFirst() {
			return first;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public String getSecond() {
			return second;
		}

		public void setSecond(String second) {
			this.second = second;
		}
	}

	/**
	 * Same reply shape as MacaoBus, with second decoded as a list of sync group items.
	 */
	class SycGroup {
		private String first;
		private List<SyncGroupItem> second;

		public String getFirst() {
			return first;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public List<SyncGroupItem> getSecond() {
			return second;
		}

		public void setSecond(List<SyncGroupItem> second) {
			this.second = second;
		}
	}
	/**
	 * Starts the auto-login poller only if none is running. A single-thread scheduler runs the
	 * request 10 s after start, then 120 s after each run ends. Calls made while isStartPool is
	 * true do nothing.
	 */
	public synchronized void threadPoolStartManager(final String loginUrl) {
		try {
			if (!isStartPool) {
				isStartPool = true;
				scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
				scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						try {
							// The request is asynchronous, and its callbacks decide whether
							// polling stops. A failure or an error stops it at once; a success
							// without models, or with no call rooms registered, keeps it polling.
							OkHttpHelper.getInstance().get(loginUrl, new SimpleCallBack<ClinicLoginModel>() {
								@Override
								public void onFailure(Request request, Exception e) {
									PlayerLogWriter.getLogWriter().log(e);
									PlayerLogWriter.getLogWriter().log("auto login====> error");
									threadPoolStopManager();
								}

								@Override
								public void onSuccess(Request request, Response response, ClinicLoginModel clinicLoginModel, String s) {
									PlayerLogWriter.getLogWriter().log("auto login====> success");
									List<CallContentModel> clinicRoomModelList = clinicLoginModel != null
											? clinicLoginModel.getClinicRoomModelList() : null;
									boolean isSuccess = false;
									if (clinicLoginModel != null) {
										PlayerLogWriter.getLogWriter().log("auto login====>" + GSONHelper.getInstance().toJson(clinicLoginModel));
									} else {
										PlayerLogWriter.getLogWriter().log("auto login====> 无数据1");
									}
									if (clinicRoomModelList != null && clinicRoomModelList.size() > 0) {
										Vector<BaseElementView> clinicRooms = getSpecifiedElementView(CallRoomContainer.class);
										if (clinicRooms != null && !clinicRooms.isEmpty()) {
											//模型和元素匹配
											for (CallContentModel clinicRoomModel : clinicRoomModelList) {
												isSuccess = false;
												// Each model is first offered with mode 0 to each
												// call room until one accepts; if none does, it is
												// offered with mode 1 until one accepts. For
												// example, with models A and B where only room X
												// accepts A in mode 0, B is then tried in mode 1 on
												// each room in turn.
												for (BaseElementView b : clinicRooms) {
													if (b instanceof CallRoomContainer) {
														if (((CallRoomContainer) b).setClinicRoomModel(clinicRoomModel, 0)) {
															isSuccess = true;
															break;
														}
													}
												}
												if (!isSuccess) {
													isSuccess = false;
													//列表中没有对应模板，放入相同模板类型去刷新
													for (BaseElementView b : clinicRooms) {
														if (b instanceof CallRoomContainer) {
															if (((CallRoomContainer) b).setClinicRoomModel(clinicRoomModel, 1)) {
																break;
															}
														}
													}
												}
											}
											// Polling stops after one full matching pass, even
											// when some models found no room.
											threadPoolStopManager();
										}
									}
								}

								@Override
								public void onError(Response response, int code, Exception e) {
									PlayerLogWriter.getLogWriter().log(e);
									PlayerLogWriter.getLogWriter().log("auto login====> error2");
									threadPoolStopManager();
								}
							});
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
				}, 10, 120, TimeUnit.SECONDS);
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Shuts the executor down and clears isStartPool, so the next start builds a new executor; a
	 * run already in progress is not interrupted. Does nothing when no executor exists or it is
	 * already shut down.
	 */
	public synchronized void threadPoolStopManager() {
		try {
			if (scheduledThreadPool != null && !scheduledThreadPool.isShutdown()) {
				scheduledThreadPool.shutdown();
				isStartPool = false;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
}
