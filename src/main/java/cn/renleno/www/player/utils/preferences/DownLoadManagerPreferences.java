/*
 * Stores one download-state string under the key "state" in the private "dmconfig" preferences
 * file, and reads it back.
 */
package cn.renleno.www.player.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DownLoadManagerPreferences {
	private static final String filename = "dmconfig";
	private static final String DMSTATE_KEY = "state";
	private static final String tag = DownLoadManagerPreferences.class
			.getSimpleName();

	public static void saveDownloadState(Context context, String state) {
		// A null state is ignored, so the value stored before is kept.
		if (state == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DMSTATE_KEY, state);
		// commit writes the change to disk synchronously on the calling thread.
		editor.commit();
	}

	public static String loadDownloadState(Context context) {

		SharedPreferences sp = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		// Returns "" if no state has ever been saved.
		String state = sp.getString(DMSTATE_KEY, "");
		return state;

	}
}
