/*
 * Keeps one NoiseSuppressor in a static field. initNS creates and enables it for an audio session
 * and refuses while one exists. setNSEnabled toggles it. release disables, frees and clears it, so
 * initNS can run again.
 */
package cn.renleno.www.player.utils;

import android.media.audiofx.NoiseSuppressor;

public class NoiseSuppressorUtil {

	private static NoiseSuppressor suppressor;

	public static boolean initNS(int audioSession) {
		if (suppressor != null) {
			return false;
		}
		suppressor = NoiseSuppressor.create(audioSession);
		if (suppressor == null) {
			return false;
		}
		suppressor.setEnabled(true);
		return suppressor.getEnabled();
	}

	public static boolean isDeviceSupport() {
		return NoiseSuppressor.isAvailable();
	}

	public static boolean setNSEnabled(boolean flag) {
		if (suppressor == null) {
			return false;
		}
		suppressor.setEnabled(flag);
		return suppressor.getEnabled();
	}

	public static boolean release() {
		if (suppressor == null) {
			return false;
		}
		suppressor.setEnabled(false);
		suppressor.release();
		suppressor = null;
		return true;
	}
}
