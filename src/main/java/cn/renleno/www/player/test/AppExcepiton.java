/*
 * Installs itself as the process-wide default uncaught exception handler and, on a crash, sends
 * the user to the home launcher, or to system settings when no launcher is found or launching
 * fails. It then builds a report from the shared infos map (package and Build fields), memory info
 * and the stack trace. The report is written to a timestamped file under the configured work
 * directory and also kept as a crash record in configuration. Finally it stops the player service
 * and ends the process. init must run before any crash so that mContext and the previous handler
 * are set.
 */
package cn.renleno.www.player.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import cn.renleno.www.constant.TVPlayerType;
import cn.renleno.www.player.applicaton.CrashExceptionModel;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.HomeActUtil;
import cn.renleno.www.player.global.util.PEInformation;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppExcepiton implements Thread.UncaughtExceptionHandler {
	/** Debug Log tag */
	public static final String TAG = "CrashHandler";
	/** CrashHandler class ,Global control */
	private static AppExcepiton appException;
	/** sys default UncaughtException handler */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/** context */
	private Context mContext;
	/** device and system infos */
	private Map<String, String> infos = new HashMap<String, String>();
	/** format date */
	private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	public static final String action_resetplayer = "renleno.intent.action.RESETPLAYER";

	/** ensure a single instance */
	private AppExcepiton() {
	}

	/** get CrashHandler example, Singleton Schemed */
	public static AppExcepiton getInstance() {
		// Created lazily on the first call; every later call returns that same instance.
		if (appException == null) {
			appException = new AppExcepiton();
		}
		return appException;
	}

	/**
	 * @param ctx
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// Keeps the handler that was installed before this one, so uncaughtException can pass the
		// throwable on to it.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Uncaught Exception handler.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// Leaves the crashing screen first, so the user lands on the launcher before the report is
		// written and the process is killed.
		try {
			// 程序异常之后重新返回桌面
			// 获取Launcher的packageName和name
			ActivityInfo homeInfo = HomeActUtil.getAllLauncher(mContext);
			if (homeInfo != null) {
				String packages = homeInfo.packageName;
				String name = homeInfo.name;
				ComponentName cn = new ComponentName(packages, name);
				// 自定义实现
				Intent launchIntent = new Intent();
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setComponent(cn);
				launchIntent.setAction("");
				mContext.startActivity(launchIntent);
			} else {// 找不到Launcher 就给到设置页面
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure while resolving or starting the launcher falls back to the system
			// settings screen, so the user still leaves the crashed app.
			PlayerLogWriter.getLogWriter().log(e);
			// 找不到Launcher 就给到设置页面
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

		// handleException returns false only for a null throwable, so the earlier handler is used
		// only then; otherwise every activity in the application list is finished and the process
		// is ended.
		if (!handleException(ex) && defaultExceptionHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultExceptionHandler.uncaughtException(thread, ex);
		} else {
			LauncherApplication.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable gets no report, no service stop and no flag change.
		if (ex == null) {
			return false;
		}
		try {
			// Device info must be collected before saving, because saveCrashInfo2File and
			// saveCrashExceptionToShared both read infos; a failure in either step is logged and
			// the remaining steps still run.
			collectDeviceInfo(mContext);
			// 保存错误报告文件
			saveCrashInfo2File(ex);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton");
			e.printStackTrace();
		}
		// 保存出错日志
		saveCrashExceptionToShared(ex);
		// 停止播放
		Intent intent = new Intent();
		intent.setAction("cn.renleno.www.player.service.PlayerService");
		// Setting the package makes the service intent explicit, which Android 5.0 and later
		// require for stopService.
		intent.setPackage(mContext.getPackageName());
		mContext.stopService(intent);
		try {
			TVPlayerType.PLAYER_POWERONOROFF = true;
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * 保存出错日志
	 * 
	 * @param ex
	 */
	public void saveCrashExceptionToShared(Throwable ex) {
		//记录异常信息在share
		StringBuffer exceptionStr = new StringBuffer();
		try{
			for (Map.Entry<String, String> entry : infos.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				exceptionStr.append(key).append("=").append(value).append("\n");
			}
			// 获取内存使用情况
			PEInformation peinfo = new PEInformation(LauncherApplication.getAppContext());
			// Memory usage is read through the application instance, so it needs
			// LauncherApplication.onCreate to have run.
			exceptionStr.append(peinfo.getMemInfo()).append("\n");
			// 打印异常信息
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ThrowableExtension.printStackTrace(ex, printWriter);
			// After the main trace, each cause in the chain is printed again in turn until
			// getCause returns null.
			Throwable cause = ex.getCause();
			while (cause != null) {
				ThrowableExtension.printStackTrace(cause, printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();
			Log.i(TAG, "throwable:" + result);
			exceptionStr.append(result);
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton:saveCrashExceptionToShared");
			// If building the text fails, the record still gets saved, with the failure text in
			// place of the trace.
			exceptionStr.append("读取Throwable错误信息失败:").append(e);
		}

		try{
			ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			long startTime = LauncherApplication.launchTime;
			long nowTime = System.currentTimeMillis();
			// 180000 ms is 180 seconds, so only crashes soon after start are counted: a crash 90 s
			// after launchTime is recorded, one at 200 s is not.
			if(nowTime-startTime < 180000) {//出错时间少于180秒进行记录
				CrashExceptionModel cem = cm.getAppCrashException(mContext);
				String curMd5 = LauncherApplication.curProgramMd5;
				String playerVersion = LauncherApplication.playerVersion;
				// A fresh record with count 1 replaces the stored one when there is none, or when
				// the program MD5 or player version is null or differs; otherwise the stored count
				// grows, for example from 2 to 3, and the trace is replaced.
				if(cem==null || curMd5==null || !curMd5.equals(cem.getProgramMd5()) || playerVersion == null || !playerVersion.equals(cem.getPlayerVersion())) {
					cem = new CrashExceptionModel(playerVersion, 1, curMd5, exceptionStr.toString());
				}else{
					cem.setCrashCount(cem.getCrashCount() + 1);
					cem.setExceptionInfo(exceptionStr.toString());
				}
				cm.saveAppCrashException(mContext, cem);
			}
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton:saveCrashExceptionToShared");
			e.printStackTrace();
		}
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// Only the package entry's version name, version code and name are used.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("packageName", pi.packageName);
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
			infos.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
			PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton:collectDeviceInfo");
		}
		// Reads every declared field of Build with get(null); a field whose read or value fails
		// throws, and that is logged per field so the loop goes on to the next one.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
				PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton:collectDeviceInfo");
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		// 获取内存使用情况
		PEInformation peinfo = new PEInformation(LauncherApplication.getAppContext());
		sb.append(peinfo.getMemInfo()).append("\n");

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ThrowableExtension.printStackTrace(ex, printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			ThrowableExtension.printStackTrace(cause, printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		Log.i(TAG, "throwable:" + result);
		sb.append(result);
		try {
			String time = formatter.format(new Date());
			String fileName = "debug-" + time + "Crash.txt";
			// Writes only when external storage is mounted and the work directory is set,
			// non-empty and not "/southwingplayer"; the file goes to
			// <dir>/debug/Crash/debug-<timestamp>Crash.txt.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = getWorkDirectory(mContext);
				if (path != null && !path.equals("") && !path.equals("/southwingplayer")) {
					path += "/debug/Crash/";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(path + fileName);
					fos.write(sb.toString().getBytes());
					fos.close();
				}
			}
			// The file name is returned even when nothing was written because storage or the path
			// was rejected; null means only that an exception occurred.
			return fileName;
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
			PlayerLogWriter.getLogWriter().runLog(e, "AppExcepiton:saveCrashInfo2File");
		}
		return null;
	}

	// 获取工作目录
	public String getWorkDirectory(Context context) {
		// Returns null when the configuration manager is missing or fails, and saveCrashInfo2File
		// then skips writing.
		String dir = null;
		try {
			ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			if (cm != null) {
				dir = cm.getWorkDirectory();
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return dir;
	}
}
