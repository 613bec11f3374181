package cn.renleno.www.player.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size and density of the screen the player shows on.
 */
public class ScreenUtil {

	/**
	 * Pixels per dp (1.0 at 160 dpi).
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Full width in pixels, system bars included.
	 */
	public static int getScreenWidth(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	/**
	 * Full height in pixels, system bars included.
	 */
	public static int getScreenHeight(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
			return metrics;
		}
		return context.getResources().getDisplayMetrics();
	}
}
