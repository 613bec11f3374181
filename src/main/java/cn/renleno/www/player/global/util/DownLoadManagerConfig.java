/*
 * Saves and loads one download-manager state string under a fixed key in a private
 * SharedPreferences file, so the value persists across app restarts.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DownLoadManagerConfig {
	private final static String tag = DownLoadManagerConfig.class.getSimpleName();
	private final static String DMSTATE_KEY = "state"; //下载管理器状态

	private final static String filename = "dmconfig"; ///下载管理器配置文件

	/**
	 * 保存下载管理器状态
	 * @param context
	 * @param state
	 */
	public static void saveDownloadState(Context context,String state){

		// A null state is ignored, leaving any earlier saved value untouched; commit writes
		// synchronously before returning.
		if (state !=null){
			SharedPreferences sp = context.getSharedPreferences(filename,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(DMSTATE_KEY,state);
			editor.commit();
		}

	}

	/**
	 * 加载下载管理器状态
	 * @param context
	 * @return
	 */
	public static String loadDownloadState(Context context){
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// Returns an empty string when no state has been saved yet.
		String state = sp.getString(DMSTATE_KEY, "");
		return state;
	}
}
