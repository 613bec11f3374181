package cn.renleno.www.player.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.renleno.www.player.applicaton.LauncherApplication;

/**
 * Reads the manifest facts of an APK file before it is installed.
 */
public class ApkInfoUtil {

	/**
	 * "package", "versionName" and "versionCode" of the APK at path; null when the file is
	 * missing or is no readable APK.
	 */
	public static Map<String, Object> readAPK(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		PackageManager pm = LauncherApplication.getAppContext().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("package", info.packageName);
		map.put("versionName", info.versionName == null ? "" : info.versionName);
		map.put("versionCode", info.versionCode);
		return map;
	}
}
