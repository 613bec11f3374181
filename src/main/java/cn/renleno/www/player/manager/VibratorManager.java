/*
 * Wraps the system vibrator in static methods. init fetches it from a context; vibrate and cancel
 * do nothing before init or on hardware without a vibrator.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManager {
	
	private static Vibrator mVibrator = null;
	private VibratorManager() {}
	public static void init(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void vibrate() {
		if (mVibrator != null && mVibrator.hasVibrator()) {
			// The pattern waits 1000 ms and then vibrates 1000 ms; repeat index 0 loops it until
			// cancel().
			mVibrator.vibrate(new long[]{1000, 1000}, 0);
		}
	}
	
	public static void cancel() {
		if (mVibrator != null && mVibrator.hasVibrator()) {
			mVibrator.cancel();
		}
	}
}
