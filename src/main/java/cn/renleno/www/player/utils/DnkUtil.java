package cn.renleno.www.player.utils;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ROM facts of the DiNeiKe boards: their ROM names its version in the build display id.
 */
public class DnkUtil {

	private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+)");

	/**
	 * The ROM's build display id.
	 */
	public static String getRomVersion() {
		return Build.DISPLAY == null ? "" : Build.DISPLAY;
	}

	public static boolean isRom4_2() {
		return "4.2".equals(romNumber());
	}

	public static boolean isRom2_0() {
		return "2.0".equals(romNumber());
	}

	/** The first "major.minor" number in the display id, or "". */
	private static String romNumber() {
		Matcher m = VERSION.matcher(getRomVersion());
		return m.find() ? m.group(1) : "";
	}
}
