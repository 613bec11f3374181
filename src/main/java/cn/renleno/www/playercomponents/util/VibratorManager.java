/*
 * Static wrapper around the system Vibrator; init must run before vibrate or cancel do anything.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具
 *
 */
public class VibratorManager {
	private static Vibrator mVibrator = null;
	private VibratorManager(){
		
	}
	public static void init(Context context){
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	public static void vibrate(){
		if(mVibrator!=null && mVibrator.hasVibrator()){
			// The pattern waits 1000 ms, vibrates 1000 ms, then repeats from index 0 until cancel
			// is called.
			mVibrator.vibrate(new long[]{1000,1000}, 0);
		}
	}
	public static void cancel(){
		if(mVibrator!=null && mVibrator.hasVibrator()){
			mVibrator.cancel();
		}
	}
}
