/*
 * Creates the player's background routines and starts them in order, listens for screen on and off
 * broadcasts, and refreshes the screen-saver schedule. On destroy it stops the routines on a
 * separate thread, flushes the debug log, unregisters the receiver and shuts down its handler
 * thread. The handler thread runs a CPU and memory logging task that reschedules itself every 30
 * seconds once a RECORD_CPU_MENINFO message is sent through scheduleRecordCpuAndMeminfo.
 */
package cn.renleno.www.player.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.helper.base.ReceiverIpcHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ScreenSaverManager;
import cn.renleno.www.player.receiver.ScreenStateReceiver;
import cn.renleno.www.player.service.routines.ActionRoutine;
import cn.renleno.www.player.service.routines.CommandRoutine;
import cn.renleno.www.player.service.routines.DownloadRoutine;
import cn.renleno.www.player.service.routines.RemoteDataRoutine;
import cn.renleno.www.player.service.routines.ValidateRoutine;

import java.text.DecimalFormat;

public class PlayerService extends Service {

	private static final String tag = PlayerService.class.getSimpleName();
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private ScreenStateReceiver mScreenStateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		// The handler uses this thread's looper, so the periodic logging work runs off the main
		// thread.
		mHandlerThread = new HandlerThread("PlayerServiceThread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());

		ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(1);
		// The application context is stored before any routine is created or started.
		applicationStateManager.setContext(this.getApplicationContext());

		
		RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(7);

		//指令
		ActionRoutine actionRountine = new ActionRoutine();
		// Each routine is stored in its own slot and also appended to the shared list. The list
		// alone drives starting here and stopping in stopRoutines, so a new routine must be added
		// in both places.
		routineManager.setActionRoutine(actionRountine);
		routineManager.getRoutines().add(actionRountine);
		
		
		CommandRoutine commandRountine = new CommandRoutine();
		routineManager.setCommandRoutine(commandRountine);
		routineManager.getRoutines().add(commandRountine);
		
		DownloadRoutine downloadRountine = new DownloadRoutine();
		routineManager.setDownloadRoutine(downloadRountine);
		routineManager.getRoutines().add(downloadRountine);
		ValidateRoutine validateRoutine = new ValidateRoutine();
		routineManager.setValidateRoutine(validateRoutine);
		routineManager.getRoutines().add(validateRoutine);
		
		
		RemoteDataRoutine remoteDataRoutine = new RemoteDataRoutine();
		routineManager.setRemoteDataRoutine(remoteDataRoutine);
		routineManager.getRoutines().add(remoteDataRoutine);
		
		// Routines start in the order they were added to the list.
		for (IRoutine routine : routineManager.getRoutines()) {
			routine.start();
		}
		super.onCreate();
		registerScreenStateReceiver();
		ScreenSaverManager.refreshScreenSaverSchedule();
	}

	@Override
	public void onDestroy() {
		
		// Stopping runs on a new thread so onDestroy does not wait for the routines. The
		// synchronized stopRoutines makes overlapping calls run one at a time.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				stopRoutines();
			}
		}).start();
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		logManager.writeAllDebugLog();
		unregisterScreenStateReceiver();
		// Removing pending messages ends the self-rescheduling logging loop before the looper
		// quits.
		mHandler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


	private void registerScreenStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenStateReceiver = new ScreenStateReceiver();
		registerReceiver(mScreenStateReceiver, intentFilter);
	}

	private void unregisterScreenStateReceiver() {
		if (mScreenStateReceiver != null) {
			unregisterReceiver(mScreenStateReceiver);
		}
	}


	/**
	 * Stops every listed routine, then empties the list. An exception skips the remaining stops
	 * and the clear, and is only logged.
	 */
	private synchronized void stopRoutines() {
		try {
			RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
			for (IRoutine routine : routineManager.getRoutines()) {
				routine.stop();
			}
			routineManager.getRoutines().clear();
		} catch (Exception e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}

	}

	private void scheduleRecordCpuAndMeminfo() {
		mHandler.sendEmptyMessage(MessageWhat.RECORD_CPU_MENINFO);
	}

	private class HandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MessageWhat.RECORD_CPU_MENINFO) {
				//cpu和meminfo记录
				Log.e("gggg","handleMessage RECORD_CPU_MENINFO");
				DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(LauncherApplication.getAppContext());

				//cpu的使用记录
				DecimalFormat df = new DecimalFormat("0.00");
				// Scaled by 100 and formatted to two decimals: a cpuLoad of 0.1234 logs as
				// "CPU:12.34%".
				float cpu = DeviceInfoHelper.cpuLoad() * 100;
				String cpuValue = df.format(cpu);

				//内存的使用记录
				String memInfo = deviceInfoHelper.getMemInfo();
				StringBuilder memTotalValue = new StringBuilder();
				memTotalValue.append("meminfo:");
				memTotalValue.append(memInfo);

				String cpuUseDetailInfo = ReceiverIpcHelper.getCpuUseDetailInfo();
				String memoryUseDetailInfo = ReceiverIpcHelper.getMemoryUseDetailInfo();

				LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
				logManager.log("CpuMonitor", "CPU:" +cpuValue + "%");
				logManager.log("CpuMonitor", cpuUseDetailInfo);
				logManager.log("MemoryMonitor", memTotalValue.toString());
				logManager.log("MemoryMonitor", memoryUseDetailInfo);
				// Flushes the debug log after each sample so the figures reach storage promptly.
				logManager.writeAllDebugLog();
				// Reposts itself 30000 ms later, so one initial message starts a recurring sample
				// that lasts until onDestroy removes pending messages.
				mHandler.sendEmptyMessageDelayed(MessageWhat.RECORD_CPU_MENINFO,60000/2);//每30秒断点记录一次cpu,memInfo
			}

			// Returning true for every message means the Handler's own handleMessage is never
			// called.
			return true;
		}
	}

	/**
	 * Only holds the message code constant used by the handler.
	 */
	private @interface MessageWhat {
		int RECORD_CPU_MENINFO = 1;
	}
}
