/*
 * Bootstraps the player process and keeps process-wide state for the rest of the app. onCreate
 * records the launch time, publishes the instance through the static accessors and runs core(),
 * which sets up crash handling, data providers, image loading, the event bus, the speech queue,
 * the X5 web kernel, vibration, countdowns and presets, then registers the broadcast receivers.
 * Most of these steps sit in their own try block, so a failure in one does not stop the rest. A
 * Handler runs two delayed jobs: bringing a live call screen back after each activity resume, and
 * starting the web core service once. A static activity list, filled by addActivity, supports
 * newest-first lookups and shutdown, and onTerminate undoes the handler, service and receiver
 * setup.
 */
package cn.renleno.www.player.applicaton;

import cn.renleno.www.player.test.AppExcepiton;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.PresetConfig;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.VibratorManager;
import cn.renleno.www.player.manager.hospital.CountdownLocalManager;
import cn.renleno.www.player.receiver.NetWorkStateReceiver;
import cn.renleno.www.player.receiver.PlayerCtrlReceiver;
import cn.renleno.www.player.receiver.PlayerPowerOnReceiver;
import cn.renleno.www.player.receiver.RestartReceiver;
import cn.renleno.www.player.receiver.RunApk1Receiver;
import cn.renleno.www.player.receiver.VolumeReceiver;
import cn.renleno.www.player.services.eventbus.MyEventBusIndex;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bradarex.apprtc.CallActivity;
import org.greenrobot.eventbus.EventBus;

public class LauncherApplication extends Application {
	public static long launchTime;
	private static final String TAG = LauncherApplication.class.getSimpleName();

	/**
	 * Set in onCreate, so getInstance and getAppContext return null before that point.
	 */
	private static LauncherApplication context;

	/**
	 * Delivered 1000 ms after every activity resume; handled in handleMessage.
	 */
	private final int HANDLER_MSG_CHECK_CALL_ACTIVITY = 1;
	/**
	 * Sent once from core() with a 40 s delay to start the web core service.
	 */
	private final int HANDLER_MSG_START_WEBSITE = 2;

	public static synchronized LauncherApplication getInstance() {
		return context;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			// Must run in attachBaseContext, before any class held in a secondary dex file is
			// loaded; a failure is only printed.
			MultiDex.install(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		launchTime = System.currentTimeMillis();

		ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
				.getManager(ManagerProvider.APPMANAGER);
		applicationStateManager.setContext(this);

		printLifeCycleLog("onCreate");

		core();
	}

	public static LauncherApplication getAppContext() {
		return context;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		printLifeCycleLog("onTerminate");

		// Drops every pending check and web-start message so none fires during teardown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		stopWebCoreService();
		// Unregisters through the same context that registerReceiver used, which is this instance.
		unRegisterReceiver(LauncherApplication.getAppContext());

		QueueCallUtilFactory.getInstance().shutdown();
	}

	private void printLifeCycleLog(String methodName) {
		String text = "==processId=" + android.os.Process.myPid() + "  LauncherApplication=" + LauncherApplication.this.toString() + "  -->" + methodName + "==";
		PlayerPowerOnReceiver.log(text, getApplicationContext());
	}

	private void core() {
		try {
			LauncherApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle bundle) {
					Log.i(TAG, "onActivityCreated:" + activity);
				}

				@Override
				public void onActivityStarted(Activity activity) {
					Log.i(TAG, "onActivityStarted:" + activity);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					// curActivity is only ever assigned here, so it keeps the last resumed
					// activity even after that activity stops or is destroyed.
					curActivity = activity;
					Log.i(TAG, "onActivityResumed:" + activity);

					// Nothing removes earlier messages, so several quick resumes queue several
					// checks, and each one reads curActivity when it runs rather than when it was
					// sent.
					handler.sendEmptyMessageDelayed(HANDLER_MSG_CHECK_CALL_ACTIVITY, 1000);
				}

				@Override
				public void onActivityPaused(Activity activity) {
					Log.i(TAG, "onActivityPaused:" + activity);
				}

				@Override
				public void onActivityStopped(Activity activity) {
					Log.i(TAG, "onActivityStopped:" + activity);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
					Log.i(TAG, "onActivitySaveInstanceState:" + activity);
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					Log.i(TAG, "onActivityDestroyed:" + activity);
				}
			});
		}catch (Exception ex){}

		try {
			AppExcepiton crashHandler = AppExcepiton.getInstance();
			crashHandler.init(LauncherApplication.this.getApplicationContext());

			DataProvider.getInstance().setContext(this);
			DataProviderUtil.getInstance().init(DataProvider.getInstance());

			Picasso.Builder mPicassoBuilder = new Picasso.Builder(getApplicationContext());
			Picasso mPicasso = mPicassoBuilder.build();
			// setSingletonInstance throws if a Picasso singleton already exists; the shared catch
			// would then also skip the EventBus install below.
			Picasso.setSingletonInstance(mPicasso);

			// Installs the default EventBus with the generated subscriber index; this throws if a
			// default bus was already created.
			EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
		}catch (Exception ex){}

		try{
			QueueCallUtilFactory.getInstance().init(getApplicationContext());
		}catch (Exception ex){}

		try {
//        设置X5渲染模式
			HashMap<String, Object> map = new HashMap<String, Object> ();
			map.put("use_speedy_classloader", true);
			map.put("use_dexloader_service", false);
			// The TBS settings are applied before initX5Environment so they take effect for this
			// initialization.
			QbSdk.initTbsSettings(map);

			QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {

				@Override
				public void onViewInitFinished(boolean isX5Core) {
//        初始化X5浏览内核完成
					Log.e(TAG, "tbsd onViewInitFinished "+isX5Core);
					try {
						ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
								.getManager(ManagerProvider.CONFIGMANAGER);
						if(!isX5Core){
							// Stores a label naming the kernel actually in use, chosen by
							// isX5Core.
							configurationManager.setWebViewKernel("系统内核");
						}else{
							configurationManager.setWebViewKernel("X5内核");
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onCoreInitFinished() {
					Log.e(TAG, "tbsd onCoreInitFinished ");
				}
			});
		}catch (Exception ex){}

		try{
			VibratorManager.init(this);
		}catch (Exception ex){}

		try {
			CountdownLocalManager.getInstance().init(this);
		}catch (Exception e){}

		//初始化预设参数
		PresetConfig.loadAndSet();

		try{
			// 40 * 1000 = 40000 ms after startup the handler calls startWebCoreService.
			handler.sendEmptyMessageDelayed(HANDLER_MSG_START_WEBSITE, 40 * 1000);
			// playerVersion stays null if the version lookup throws.
			playerVersion = PackageUtil.getVersionName(getApplicationContext(),"cn.renleno.www.player");
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Runs outside any try block, after all the earlier initialization.
		registerReceiver(LauncherApplication.getAppContext());
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		Log.i("LauncherApplication","==onUdp=createCallActivitySuccess="+activity.toString());
		// The contains check keeps each activity in the list at most once; the list is static, so
		// it is shared by the whole process.
		if (!this.mList.contains(activity)) {
			Log.i("LauncherApplis","==onUdp=createCallActivitySuccess=" + activity.toString());
			this.mList.add(activity);
		}
	}

	/**
	 * 从容器中移除Activity，可选finish
	 */
	public void exit(Activity target,boolean isFinish) {
		try {
			// The activity is removed from the list before it is finished, so later lookups no
			// longer return it.
			this.mList.remove(target);
			Log.i("LauncherApplication","==onUdp=removeCallActivitySuccess="+target.toString());
			if(isFinish)
				target.finish();
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);

			Log.i("LauncherApplication","==onUdp=removeCallActivityException=" + target.toString());

		}
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		try {
			// Finishes every non-null tracked activity; the finally block ends the process with
			// System.exit(0) whether or not a finish call threw.
			for (Activity activity : this.mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			System.exit(0);
		}
	}

	public CallActivity getCallActivity() {
		try {
			Activity activity = null;
			// Scans from the end, so the most recently added CallActivity wins; returns null if
			// none is tracked or the scan throws.
			for (int i = mList.size() - 1; i >= 0; i--) {
				activity = mList.get(i);
				if (activity instanceof CallActivity) {
					return (CallActivity) activity;
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return null;
	}

	public PlayerActivity getPlayerActivity() {
		try {
			Activity activity = null;
			// Same newest-first search as getCallActivity, restricted to PlayerActivity.
			for (int i = mList.size() - 1; i >= 0; i--) {
				activity = mList.get(i);
				if (activity instanceof PlayerActivity) {
					return (PlayerActivity) activity;
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return null;
	}

	public BaseActivity getTopBaseActivity() {
		try {
			Activity activity = null;
			// Same newest-first search, restricted to BaseActivity.
			for (int i = mList.size() - 1; i >= 0; i--) {
				activity = mList.get(i);
				if (activity instanceof BaseActivity) {
					return (BaseActivity) activity;
				}
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return null;
	}

	/***
	 * 关闭应用程序打开的Activity，只保留主页面（PlayerActivity）
	 * @param activity 传关闭的activity 的最上层 activity 从最下关闭到最上层
	 */
	public void closeTopActivity(Activity activity){

		if(activity == null){
			return;
		}
		try {
			// Only acts when the given activity is a PlayerActivity. It finishes entries from
			// newest to oldest and stops at the first PlayerActivity; for example, with [Player,
			// A, B] it finishes B, then A, and returns. The list itself is not changed here.
			if(activity instanceof PlayerActivity){
				for (int i = mList.size() - 1; i >= 0; i--) {
					Activity closeActivity = mList.get(i);
					if (closeActivity instanceof PlayerActivity) {
						return;
					}
					closeActivity.finish();
				}
			}
		}catch (Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 获取当前Activity
	 */
	public Activity getCurrentActivity() {
		return curActivity;
	}

	private Activity curActivity;
	/**
	 * Static, so it outlives any single instance; entries are removed only through exit(target).
	 */
	private static List<Activity> mList = new LinkedList();

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		printLifeCycleLog("onLowMemory");

		// Asks the VM to collect garbage after the low-memory log is written.
		System.gc();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		printLifeCycleLog("onTrimMemory(" + level + ")");
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);

		printLifeCycleLog("onConfigurationChanged");
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the
	 * Application.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_CHECK_CALL_ACTIVITY:
					// No action if the foreground activity is already the call screen, or is the
					// player showing its call drag view.
					if (curActivity != null && curActivity instanceof CallActivity) {
						return;
					} else if (curActivity != null
							&& curActivity instanceof PlayerActivity
							&& ((PlayerActivity) curActivity)
							.isShowCallDragView()) {
						return;
					}
					// 拿出通话activity
					CallActivity callActivity = getCallActivity();
					if (callActivity != null && !callActivity.isFinishing()) {
						// Relaunches the call screen only when a tracked CallActivity is not
						// finishing, using the current activity as context, or the application
						// context if none has resumed yet.
						DataProvider.getInstance().startCallActivity((curActivity == null ? getApplicationContext() : curActivity), null, false);
					}
					break;
				case HANDLER_MSG_START_WEBSITE:
					startWebCoreService();
					break;
			}
		}
	};

	public static String playerVersion;
	private void startWebCoreService(){
		// Below API 19 the web core service is neither started nor stopped.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("cn.renleno.www.player.web.WebCoreService");
		// Limiting the implicit action to this package means only this app's service can match it.
		intent.setPackage(getPackageName());
		startService(intent);
	}

	private void stopWebCoreService(){
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("cn.renleno.www.player.web.WebCoreService");
		intent.setPackage(getPackageName());
		stopService(intent);
	}

	public static String curProgramMd5;

	/**
	 * Holds only receivers that registered successfully, so unRegisterReceiver touches nothing
	 * that was never registered.
	 */
	List<BroadcastReceiver> broadcastReceiverList = new ArrayList<>();

	private void registerReceiver(Context context) {

		// Keys are receiver instances in a HashMap, so registration order is unspecified.
		Map<BroadcastReceiver, String[]> receiverMap = new HashMap<>();
		receiverMap.put(new VolumeReceiver(), new String[]{"android.media.VOLUME_CHANGED_ACTION"});
		receiverMap.put(new NetWorkStateReceiver(), new String[]{"android.net.conn.CONNECTIVITY_CHANGE"});
		receiverMap.put(new RunApk1Receiver(), new String[]{"cn.renleno.www.player.receiver.RunApk1Receiver"});
		receiverMap.put(new PlayerCtrlReceiver(), new String[]{"cn.renleno.action.play", "cn.renleno.action.pause", "cn.renleno.action.stop"});
		receiverMap.put(new RestartReceiver(), new String[]{"android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED"});

		for (Map.Entry<BroadcastReceiver, String[]> entry : receiverMap.entrySet()){
			try {
				BroadcastReceiver receiver = entry.getKey();
				String[] action = entry.getValue();
				IntentFilter intentFilter = new IntentFilter();
				for (String item : action) {
					intentFilter.addAction(item);
				}
				// The system sends the package broadcasts with package: data only.
				if (receiver instanceof RestartReceiver) {
					intentFilter.addDataScheme("package");
				}
				context.registerReceiver(receiver, intentFilter);
				// Added only after registration succeeds; a receiver that throws is printed and
				// skipped.
				broadcastReceiverList.add(receiver);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private void unRegisterReceiver(Context context){
		for (BroadcastReceiver item : broadcastReceiverList) {
			context.unregisterReceiver(item);
		}
		// Clearing the list makes a second call unregister nothing.
		broadcastReceiverList.clear();
	}
}
