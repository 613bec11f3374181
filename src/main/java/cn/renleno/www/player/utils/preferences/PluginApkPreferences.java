/*
 * Stores string key-value pairs in the private "plugin_apk" preferences file. It can save one
 * value, read one value, read every entry, or erase them all. Each method fetches the preferences
 * from the given context, and writes go through commit.
 */
package cn.renleno.www.player.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PluginApkPreferences {
	private static final String PREF_NAME_PLUGIN_APK = "plugin_apk";

	public static void savePluginApk(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLUGIN_APK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a load made after this call sees the new value.
		editor.commit();
	}

	public static void clearAllPluginApk(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLUGIN_APK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in "plugin_apk" only; other preference files are untouched.
		editor.clear();
		editor.commit();
	}

	public static String loadPluginApk(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLUGIN_APK, Context.MODE_PRIVATE);
		// Returns "" for a key that was never saved or was removed by clearAllPluginApk.
		String state = sp.getString(key, "");
		return state;
	}

	public static Map<String, String> loadAllPluginApk(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLUGIN_APK, Context.MODE_PRIVATE);
		// The cast is unchecked, so a non-String value stored in this file would fail only when a
		// caller reads it as a String.
		Map<String, String> key_Value = (Map<String, String>) sp.getAll();
		return key_Value;
	}
}
