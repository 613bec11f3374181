package cn.renleno.www.player.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression helpers for call texts, URLs and HTML content.
 */
public class PatternUtil {

	private static final char[] CHINESE_DIGITS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

	/**
	 * Every whole match of regex in str.
	 */
	public static List<String> getSubStrWithRgex(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	/**
	 * The first group of every match of regex in str.
	 */
	public static List<String> getSubStr(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	/**
	 * The first group of the first match, or "" when nothing matches.
	 */
	public static String getSubStrSimple(String str, String regex) {
		if (str == null) {
			return "";
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		if (m.find() && m.group(1) != null) {
			return m.group(1);
		}
		return "";
	}

	/**
	 * Writes each digit as its Chinese character, so the speech engine reads numbers digit by
	 * digit ("A012" gives "A零一二"). Null stays null.
	 */
	public static String StringToDigitalConversion(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(CHINESE_DIGITS[c - '0']);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
