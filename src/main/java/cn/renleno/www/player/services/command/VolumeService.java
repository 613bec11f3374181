/*
 * Reads and sets media volume, preferring a content provider at a fixed authority and falling back
 * to the local AudioManager music stream. Provider calls go through ContentResolver.call with a
 * method name and read the reply bundle's result key; any exception there is logged and the local
 * path takes over. Caller percentages are converted to stream steps using the music stream's
 * maximum. The local set paths move the volume one step at a time, then mute or unmute the system,
 * music and ring streams depending on whether the target is zero. getVolume and setVolume try
 * SystemService first instead of the provider.
 */
package cn.renleno.www.player.services.command;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;

import java.util.Locale;

public class VolumeService {
	/** Version Service接口字符串 */
	private static final String CONTENT_URI = "content://cn.renleno.provider.SWProvider";

	/** 设置音量接口 */
	public static final String SET_VOLUME = "setVolume";

	/** 获取音量接口 */
	public static final String GET_VOLUME = "getVolume";

	/** 获取最大音量接口 */
	public static final String GET_MAX_VOLUME = "getMaxVolume";

	/** 反馈结果 */
	public static final String RESULT = "result";

	static String tag = VolumeService.class.getSimpleName();

	private static void output(String message) {
		Log.d(tag, message);
		((LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag, message);
	}

	/**
	 * 根据客户端传过来的接口字符串使用对应的接口
	 * 
	 * @param context
	 */
	public static String getMaxVolume(Context context) {
		String maxVolume = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri.parse(CONTENT_URI);
			// A null bundle makes the next line throw inside the try, which is logged and leads to
			// the fallback; a missing result key yields an empty string, which also triggers it.
			Bundle result = resolver.call(uri, GET_MAX_VOLUME, null, null);
			maxVolume = result.getString(RESULT, "");
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		if (maxVolume == null || maxVolume.equals("")) {
			ConfigurationManager instance = (ConfigurationManager) ManagerProvider
					.getManager(ManagerProvider.CONFIGMANAGER);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer.parseInt throws NumberFormatException here, outside the try, if the
			// configured value is not an integer.
			int parseInt = Integer.parseInt(instance.getMaxVolume());
			// The configured value is treated as a percentage and converted to stream steps: with
			// 15 steps and "80", employ is 6.666… and setMaxNum is 12.0, returned as the string
			// "12.0".
			double employ = 100.0 / streamMaxVolume;
			double setMaxNum = parseInt / employ;
			maxVolume = String.valueOf(setMaxNum);
		}
		return maxVolume;
	}

	/**
	 * 获取系统音量
	 * 
	 * @param context
	 */
	public static int getVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		String volume = SystemService.getVolume(context);
		if (!TextUtils.isEmpty(volume)) {
			// The SystemService value is treated as a step count and scaled by the music stream
			// maximum: "7" with a maximum of 15 gives 46.67, which rounds to 47.
			int si = Integer.parseInt(volume);
			double volumePercent = si * 100.0 / maxVolume;
			return (int) Math.round(volumePercent);
		}

		// Without that value, the current music stream level is converted the same way.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 转换为Android音量占比
		double volumePercent = currentVolume * 100.0 / maxVolume;
		return (int) Math.round(volumePercent);
	}

	/**
	 * 根据客户端传过来的接口字符串使用对应的接口
	 * 
	 * @param context
	 */
	public static String getVolume2(Context context) {
		String volumues = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri.parse(CONTENT_URI);
			// Same null-bundle and missing-key handling as getMaxVolume.
			Bundle result = resolver.call(uri, GET_VOLUME, null, null);
			volumues = result.getString(RESULT, "");
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		if (volumues == null || volumues.equals("")) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The fallback is two identical percentages joined by a bar and formatted with the
			// default locale, so the decimal separator follows that locale; 7 of 15 steps gives
			// 46.666667 on each side in an English locale.
			volumues = String.format(Locale.getDefault(), "%f|%f", currentVolume * 100.0 / maxVolume,
					currentVolume * 100.0 / maxVolume);
		}
		return volumues;
	}

	/**
	 * 禁掉媒体音量
	 */
	public static boolean disableVolume(Context context, boolean state) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean ok = true;
		// 将系统、媒体和铃声静音
		try {
			// The three streams are changed in order; if one call throws, the earlier ones stay
			// changed and false is returned.
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, state);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, state);
			audioManager.setStreamMute(AudioManager.STREAM_RING, state);
		} catch (Exception ex) {
			ok = false;
			Log.e(tag, ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return ok;
	}

	/**
	 * 设置系统音量
	 * 
	 * @param volume
	 */
	public static boolean setVolume(int volume, Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// maxVolume * volume is integer multiplication before the float division: 50% of 15 steps
		// is 750/100f = 7.5, which rounds to 8.
		int targetVolume = Math.round(maxVolume * volume / 100f);

		// When SystemService reports success, the AudioManager path, including the mute handling
		// below, is skipped.
		if (SystemService.setVolume(context, targetVolume)) {
			// 优先调接口
			return true;
		}

		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// adjustStreamVolume moves one step per call, so the loops run |dif| times, and
		// FLAG_SHOW_UI shows the volume panel on each step.
		int dif = targetVolume - currentVolume;
		if (dif > 0) {
			for (int index = 0; index < dif; index++) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}
		} else if (dif < 0) {
			for (int index = 0; index < -dif; index++) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}
		}

		// A zero target mutes and returns that call's result; any other target unmutes and returns
		// true whether or not unmuting succeeded.
		if (targetVolume == 0) {
			return disableVolume(context, true);
		}

		disableVolume(context, false);
		return true;
	}

	public static boolean setVolume2(String volume, Context context) {
		Boolean isSetSuc = false;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri.parse(CONTENT_URI);
			// The raw volume string is passed as the call argument; getBoolean returns false when
			// the key is missing.
			Bundle result = resolver.call(uri, SET_VOLUME, volume, null);
			isSetSuc = result.getBoolean(RESULT);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		if (isSetSuc == null || !isSetSuc) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Expects "left|right" or a single percentage.
			String[] volumes = volume.split("\\|");
			if (volumes != null && volumes.length > 0 && volumes.length <= 2) {
				int left = (int) Math.round(Double.parseDouble(volumes[0]));
				int right = left;
				if (volumes.length == 2) {
					right = (int) Math.round(Double.parseDouble(volumes[1]));
				}

				// Integer averaging truncates: "60|41" gives 50, which with 15 steps becomes
				// 750/100f = 7.5 and rounds to 8.
				int avgVolume = (left + right) / 2;

				int targetVolume = Math.round(avgVolume * maxVolume / 100f);

				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				int dif = targetVolume - currentVolume;
				if (dif > 0) {
					for (int index = 0; index < dif; index++) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					}
				} else if (dif < 0) {
					for (int index = 0; index < -dif; index++) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					}
				}

				if (targetVolume == 0) {
					return disableVolume(context, true);
				} else {
					disableVolume(context, false);
					return true;
				}
			}
			// Reached when the split gives no parts or more than two, so isSetSuc is still false.
			return isSetSuc;
		}
		return isSetSuc;
	}
}
