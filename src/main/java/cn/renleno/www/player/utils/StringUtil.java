package cn.renleno.www.player.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks and conversions of the player. Every method takes null without failing.
 */
public class StringUtil {

	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	/** Characters a URL may carry as they are; everything else is percent-encoded. */
	private static final String URL_SAFE = "-_.!~*'()/:?&=#%+,;@$[]";

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for null, "" or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Null gives "".
	 */
	public static String notNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Two nulls are equal; null never equals a string.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Like equals, but null and "" count as the same value.
	 */
	public static boolean equalsIgnoreNullOrEmpty(String a, String b) {
		return notNull(a).equals(notNull(b));
	}

	/**
	 * True when str equals one of the values.
	 */
	public static boolean equalsAny(String str, String[] values) {
		if (values == null) {
			return false;
		}
		for (String value : values) {
			if (equals(str, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when str holds search, letter case aside. A null on either side gives false.
	 */
	public static boolean containsIgnoreCase(String str, String search) {
		if (str == null || search == null) {
			return false;
		}
		return str.toLowerCase().contains(search.toLowerCase());
	}

	/**
	 * True when one of the values equals str, letter case aside.
	 */
	public static boolean containsIgnoreCase(String[] values, String str) {
		if (values == null || str == null) {
			return false;
		}
		for (String value : values) {
			if (str.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when str holds every one of the parts (case-sensitive). Null str gives false.
	 */
	public static boolean containsAll(String str, String[] parts) {
		if (str == null || parts == null) {
			return false;
		}
		for (String part : parts) {
			if (part == null || !str.contains(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when str holds at least one of the parts (case-sensitive).
	 */
	public static boolean containsAny(String str, String[] parts) {
		if (str == null || parts == null) {
			return false;
		}
		for (String part : parts) {
			if (part != null && str.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an optional sign followed by digits only.
	 */
	public static boolean isInteger(String str) {
		return str != null && INTEGER.matcher(str).matches();
	}

	/**
	 * Replaces the first occurrence of the plain text search (not a regular expression).
	 */
	public static String replaceFirst(String originStr, String search, String replacement) {
		if (originStr == null || isEmpty(search)) {
			return originStr;
		}
		return Pattern.compile(search, Pattern.LITERAL).matcher(originStr)
				.replaceFirst(Matcher.quoteReplacement(notNull(replacement)));
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null gives "".
	 */
	public static String getMd5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Percent-encodes the characters a URL cannot carry as they are (Chinese file names, spaces),
	 * and leaves the URL's own marks (://?&=% ...) alone, so an already valid URL stays the same.
	 */
	public static String encodeUrl(String url) {
		if (isEmpty(url)) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| URL_SAFE.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c == ' ') {
				sb.append("%20");
			} else {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Brings text from the server into the form Html.fromHtml reads: line breaks become
	 * &lt;br&gt;. Null gives "".
	 */
	public static String dealHtmlString(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
	}

	/**
	 * The plain text of an HTML string, as it shows on screen: tags dropped, the common
	 * entities decoded. Null gives "".
	 */
	public static String dealHtmlStr(String str) {
		if (str == null) {
			return "";
		}
		String text = HTML_TAG.matcher(str).replaceAll("");
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
