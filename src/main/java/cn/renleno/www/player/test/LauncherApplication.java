/*
 * Application class that sets up process-wide services at start and keeps a shared static list of
 * activities for other code to search. onCreate stores the instance and launch time, which
 * AppExcepiton reads for its 180-second crash window, then installs that crash handler along with
 * the data provider, the Picasso singleton, the default EventBus and the QbSdk web kernel. Each
 * step sits in its own try block, so one failing step does not stop the rest. The handler checks 1
 * s after every activity resume whether a live CallActivity must be brought back, and starts the
 * web core service 20 s after start. onTerminate clears pending messages and stops that service.
 */
package cn.renleno.www.player.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.config.PresetConfig;
import cn.renleno.www.player.services.eventbus.MyEventBusIndex;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.receiver.PlayerPowerOnReceiver;
import cn.renleno.www.player.service.routines.actions.impl.ClearResourceAction;
import cn.renleno.www.playercomponents.util.CountdownLocalManager;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.VibratorManager;
import cn.renleno.www.playercomponents.util.YujiUtil;
import cn.renleno.www.playercomponents.virtualApk.VirtualApkManager;

import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.bradarex.apprtc.CallActivity;
import org.bradarex.apprtc.SpeechActivity;
import org.greenrobot.eventbus.EventBus;

public class LauncherApplication extends Application {
	private final static String TAG = LauncherApplication.class.getSimpleName();
	private static LauncherApplication context;
	/**
	 * Static, insertion-ordered list filled only through addActivity and emptied only through
	 * exit(Activity, boolean), not by the lifecycle callbacks; later entries are newer, which is
	 * why most lookups walk it from the end.
	 */
	private static List<Activity> mList = new LinkedList<Activity>();
    /**
     * Set by onActivityResumed to the last resumed activity and never cleared, so it can refer to
     * an activity already paused or destroyed.
     */
    private Activity curActivity;
    public static long launchTime;
	// 最近加载的节目档

    public static String curProgramMd5;
    public static String playerVersion;

	public static synchronized LauncherApplication getInstance() {
		return context;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			VirtualApkManager.getInstance(base).init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MultiDex.install(this);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init runs, so getInstance and getAppContext already return this instance to
		// the code init calls; before onCreate both return null.
		context = LauncherApplication.this;
		launchTime = System.currentTimeMillis();
		printLifeCycleLog("onCreate");
		init();
	}

	public static LauncherApplication getAppContext() {
		return context;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		printLifeCycleLog("onTerminate");
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		stopWebCoreService();
	}
	
	private void printLifeCycleLog(String methodName) {
        StringBuilder sb = new StringBuilder();
        sb.append("==");
        sb.append("processId=").append(android.os.Process.myPid());
        sb.append("  ");
        sb.append("LauncherApplication=").append(this.toString());
        sb.append("  ");
        sb.append("-->").append(methodName);
        sb.append("==");
        PlayerPowerOnReceiver.log(sb.toString(), getApplicationContext());
    }

	/**
	 * 初始化
	 */
	private void init() {
		try {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
					Log.i(TAG, "onActivityStopped:" + activity);
				}
				@Override
				public void onActivityStarted(Activity activity) {
					Log.i(TAG, "onActivityStarted:" + activity);
				}
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					Log.i(TAG, "onActivitySaveInstanceState:" + activity);
				}
				@Override
				public void onActivityResumed(Activity activity) {
					curActivity = activity;
					Log.i(TAG, "onActivityResumed:" + activity);
					// Every resume queues another check after 1000 ms, so several quick resumes
					// queue several checks.
					handler.sendEmptyMessageDelayed(HANDLER_MSG_CHECK_CALL_ACTIVITY, 1000);
				}
				@Override
				public void onActivityPaused(Activity activity) {
					Log.i(TAG, "onActivityPaused:" + activity);
				}
				@Override
				public void onActivityDestroyed(Activity activity) {
					Log.i(TAG, "onActivityDestroyed:" + activity);
				}
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					Log.i(TAG, "onActivityCreated:" + activity);
				}
			});
		} catch (Exception e) {
		}

		try {
			// 捕获异常
			AppExcepiton crashHandler = AppExcepiton.getInstance();
			crashHandler.init(getApplicationContext());

			DataProvider dp = new DataProvider();
			dp.setContext(this);
			DataProviderUtil.getInstance().init(dp);

			Picasso.Builder mPicassoBuilder = new Picasso.Builder(getApplicationContext());
			Picasso mPicasso = mPicassoBuilder.build();
			Picasso.setSingletonInstance(mPicasso);
			EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();

			ClearResourceAction.clearPicassoCache();
		} catch (Exception e) {
		}
		try {
			YujiUtil.foundFiles(this);
		}catch (Exception e){
		}
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("use_speedy_classloader", true);//开启极速模式
			map.put("use_dexloader_service", false);//关闭全局dex提取
			// Settings must be passed before initX5Environment so they apply to that
			// initialisation.
			QbSdk.initTbsSettings(map);
			QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean isX5Core) {
					// x5內核初始化完成回调接口，此接口回调并表示已经加载起来了x5，有可能特殊情况下x5内核加载失败，切换到系统内核。
					Log.e(TAG, "tbsd onViewInitFinished "+isX5Core);
					try {
						ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
						// false means the web kernel fell back to the system one, and the
						// configuration records which kernel is in use.
						if(!isX5Core){
							cm.setWebViewKernel("系统内核");
						}else{
							cm.setWebViewKernel("X5内核");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onCoreInitFinished() {
					Log.e(TAG, "tbsd onCoreInitFinished ");
				}
			} );
		}catch (Exception e){
		}
		try {
			VibratorManager.init(this);
		}catch (Exception e){
		}

		try {
			CountdownLocalManager.getInstance().init(this);
		}catch (Exception e){
		}
		// Outside any try, so a failure here propagates out of onCreate.
		ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		applicationStateManager.setContext(this);
		PresetConfig.loadAndSet();
		try {
			// 20*1000 = 20000 ms, so the web core service starts 20 s after init, through the
			// handler.
			handler.sendEmptyMessageDelayed(HANDLER_MSG_START_WEBSITE, 20*1000);
			playerVersion = PackageUtil.getVersionName(getApplicationContext(), "cn.renleno.www.player");

		} catch (Exception e){
			e.printStackTrace();
		}
	}

    public void addActivity(Activity activity) {
    	Log.i("LauncherApplication", "==onUdp=createCallActivitySuccess=" + activity.toString());
        // An activity already in the list is not added again, so each activity appears once.
        if (!mList.contains(activity)) {
        	Log.i("LauncherApplis", "==onUdp=createCallActivitySuccess=" + activity.toString());
            mList.add(activity);
        }
    }

    public void exit(Activity activity, boolean isFinish) {
    	try {
            // The activity is removed whether or not isFinish asks for it to be finished as well.
            mList.remove(activity);
            Log.i("LauncherApplication", "==onUdp=removeCallActivitySuccess=" + activity.toString());
            if (isFinish) {
                activity.finish();
            }
    	} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			Log.i("LauncherApplication", "==onUdp=removeCallActivityException=" + activity.toString());
    	}
    }

    public void exit() {
        try {
            // Every listed activity is finished, and the finally block ends the process with
            // status 0 whether or not finishing threw, so this call does not return normally.
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
        } finally {
            System.exit(0);
        }
    }

	public CallActivity getCallActivity() {
    	CallActivity ca = null;
		try {
			// Walks from the end, so the most recently added CallActivity is returned, or null if
			// there is none; getPlayerActivity and getTopBaseActivity search the same way.
			for (int i=mList.size()-1; i>=0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof CallActivity) {
					ca = (CallActivity) activity;
					break;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ca;
    }

	public PlayerActivity getPlayerActivity() {
		PlayerActivity ca = null;
		try {
			for (int i=mList.size()-1; i>=0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof PlayerActivity) {
					ca = (PlayerActivity) activity;
					break;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ca;
	}

	public SpeechActivity getSpeechActivity() {
		try {
			// Unlike the other lookups this walks from the start, so it returns the earliest added
			// SpeechActivity.
			for (Activity activity : mList) {
				if (activity instanceof SpeechActivity) {
					return (SpeechActivity) activity;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return null;
	}

	public BaseActivity getTopBaseActivity() {
		BaseActivity ca = null;
		try {
			for (int i = mList.size() - 1; i >= 0; i--) {
				Activity activity = mList.get(i);
				if (activity instanceof BaseActivity) {
					ca = (BaseActivity) activity;
					break;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return ca;
	}

	public void closeTopActivity(Activity activity) {
		try {
			// Acts only when passed a PlayerActivity, and finishes listed activities from the
			// newest back to the newest PlayerActivity, which stays open: for [Player, A, B] it
			// finishes B, then A. Finished activities stay in the list until exit(Activity,
			// boolean) removes them.
			if (activity != null && activity instanceof PlayerActivity) {
				for (int i=mList.size()-1; i>=0; i--) {
					Activity a = mList.get(i);
					if (a instanceof PlayerActivity) {
						break;
					}
					a.finish();
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

    public Activity getCurrentActivity() {
        return curActivity;
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		printLifeCycleLog("onLowMemory");
        System.gc();
	}
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        printLifeCycleLog("onTrimMemory(" + level + ")");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        printLifeCycleLog("onConfigurationChanged");
    }

	private void startWebCoreService() {
    	// The web core service is only started and stopped on API 19 (KITKAT) and above.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction("cn.renleno.www.player.web.WebCoreService");
			intent.setPackage(getPackageName());
			startService(intent);
		}
	}

	private void stopWebCoreService() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction("cn.renleno.www.player.web.WebCoreService");
			intent.setPackage(getPackageName());
			stopService(intent);
		}
	}

	private final int HANDLER_MSG_CHECK_CALL_ACTIVITY = 1;
	private final int HANDLER_MSG_START_WEBSITE = 2;
	/**
	 * Created with the no-argument constructor while the Application is built, so it is bound to
	 * the main thread's looper and its messages run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what) {
				case HANDLER_MSG_CHECK_CALL_ACTIVITY:
					// No action if the resumed activity is a CallActivity, or a PlayerActivity
					// showing the call drag view; otherwise the newest listed CallActivity that is
					// not finishing is started again, with the resumed activity as context or the
					// application context when none has resumed.
					if (curActivity != null && curActivity instanceof CallActivity) {
					} else if (curActivity != null && curActivity instanceof PlayerActivity && ((PlayerActivity) curActivity).isShowCallDragView()) {
					} else {
						CallActivity ca = getCallActivity();
						if (ca != null && !ca.isFinishing()) {
							DataProvider.getInstance().startCallActivity(curActivity==null?getApplicationContext():curActivity, null, false);
						}
					}
					break;
				case HANDLER_MSG_START_WEBSITE:
					startWebCoreService();
					break;
			}
		}
	};
}
