/*
 * Persists two independent string values, a queue value and a login-model value, in the private
 * "government" preferences file. Each setter commits synchronously, and each getter returns null
 * when nothing has been stored.
 */
package cn.renleno.www.player.utils.preferences.government;

import android.content.Context;
import android.content.SharedPreferences;

public class GovernmentPreferences {
	private static final String PREFERENCES_NAME = "government";
	/**
	 * 记录登录开机信息
	 */
	 public static final String WinLogin = "winLogin";
	/**
	 * 记录排队号码信息
	 */
	public static final String QUEUE = "queue";
	
	/**
	 * Writes go through commit(), so the value is on disk when this returns; passing null removes
	 * the key.
	 */
	public static void setQueue(Context context,String result){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,	Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(QUEUE, result);
		editor.commit();
	}
	public static String getQueue(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getString(QUEUE, null);
	}
	
	/**
	 * Reads the key named by WinLogin, which is the same key setLoginModel writes.
	 */
	public static String getLoginModel(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getString(WinLogin, null);
	}
	
	public static void setLoginModel(Context context,String winLogin){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,	Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WinLogin, winLogin);
		editor.commit();
	}
}
