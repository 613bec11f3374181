package cn.renleno.www.player.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Facts about installed apps: installed or not, version, the home screen app, and whether an
 * app runs.
 */
public class PackageUtil {

	/**
	 * True when packageName is installed.
	 */
	public static boolean checkAppInstalled(Context context, String packageName) {
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when packageName is installed and enabled.
	 */
	public static boolean checkApplication(Context context, String packageName) {
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Version name of packageName, null when it is not installed.
	 */
	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? null : info.versionName;
	}

	/**
	 * Version code of packageName, 0 when it is not installed.
	 */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Package of the app that answers the HOME key now; when no default is set this is the
	 * system's chooser ("android").
	 */
	public static String getHomePackage(Context context) {
		ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null || info.activityInfo == null) {
			return null;
		}
		return info.activityInfo.packageName;
	}

	/**
	 * Package of the default home screen app, "" when none is set as default.
	 */
	public static String getLauncher(Activity activity) {
		String home = getHomePackage(activity);
		if (home == null || "android".equals(home)) {
			return "";
		}
		return home;
	}

	/**
	 * The first home screen app other than this one, null when there is none.
	 */
	public static ActivityInfo getAllLauncher(Activity activity) {
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(homeIntent(), 0);
		for (ResolveInfo info : list) {
			if (info.activityInfo != null && !activity.getPackageName().equals(info.activityInfo.packageName)) {
				return info.activityInfo;
			}
		}
		return null;
	}

	/**
	 * 0: no activity of packageName runs; 1: its task is the front one; 2: its task runs behind
	 * another. Its process alone does not count (it runs while the caller runs).
	 */
	@SuppressWarnings("deprecation")
	public static int isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(Integer.MAX_VALUE);
		if (tasks == null) {
			return 0;
		}
		for (int i = 0; i < tasks.size(); i++) {
			ActivityManager.RunningTaskInfo task = tasks.get(i);
			if (task.topActivity != null && packageName.equals(task.topActivity.getPackageName())) {
				return i == 0 ? 1 : 2;
			}
		}
		return 0;
	}

	/**
	 * True while one of this app's activities is the top one on screen.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isPlayerRunning(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		return activity.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	private static Intent homeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}
}
