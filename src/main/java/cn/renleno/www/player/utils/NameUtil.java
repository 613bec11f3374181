/*
 * Prepares names and announcement text for display and speech. dealString runs names marked with
 * {##...##}, plus one name after "&#", through PolyphonicUtil and removes the markers. It then
 * replaces a standalone digit 1 with "衣" and passes the text to PolyphonicUtil.misSpeak.
 * hidePartName masks part of a name according to a type string and a symbol string. Names made
 * only of letters are masked by word, all others by character, and a heart symbol is colored with
 * font tags.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtil {

	/**
	 * Types are matched with equals. An unknown type leaves the name unchanged, because
	 * getHidePartName falls through and returns it.
	 */
	private static final String TYPE_NO_HIDE = "noHide";
	private static final String TYPE_HIDE_SECOND_DESC = "hideSecondDesc";
	private static final String TYPE_HIDE_SECOND_ASC = "hideSecondAsc";
	private static final String TYPE_HIDE_MIDDLE = "hideMiddle";
	private static final String TYPE_HIDE_FIRST_ASC = "hideFirstAsc";

	private static final String SYMBOL_STAR = "star";
	private static final String SYMBOL_HEART = "heart";
	private static final String SYMBOL_STAR_VALUE = "*";
	private static final String SYMBOL_HEART_VALUE = "\u2764";
	private static final String SYMBOL_HEART_COLOR = "#D7598B";

	private static String getSymbolValue(String symbol) {
		if (SYMBOL_HEART.equals(symbol)) {
			return SYMBOL_HEART_VALUE;
		}
		return SYMBOL_STAR_VALUE;
	}

	/**
	 * hidePartName uses this check so that a name already holding "*" or the heart counts as
	 * masked and is returned untouched.
	 */
	private static boolean isContainsHideNameSymbol(String name) {
		if (name != null) {
			if (name.contains(SYMBOL_STAR_VALUE)
					|| name.contains(SYMBOL_HEART_VALUE)) {
				return true;
			}
		}
		return false;
	}

	private static String replaceHeartColor(String result) {
		if (TextUtils.isEmpty(result)) {
			return result;
		}
		if (result.contains(SYMBOL_HEART_VALUE)) {
			String temp = result
					.substring(0, result.indexOf(SYMBOL_HEART_VALUE));
			// fontEnd is the text from the first "<font" to the last '>' before the first heart.
			// It is appended after each colored heart so that the earlier styling resumes.
			Pattern p = Pattern.compile("<font.*>");
			Matcher m = p.matcher(temp);
			String fontEnd = null;
			while (m.find()) {
				fontEnd = m.group();
			}
			if (fontEnd != null) {
				result = result.replaceAll(SYMBOL_HEART_VALUE, "</font>"
						+ "<font color='" + SYMBOL_HEART_COLOR + "'>"
						+ SYMBOL_HEART_VALUE + "</font>" + fontEnd);
			} else {
				result = result.replaceAll(SYMBOL_HEART_VALUE,
						"<font color='" + SYMBOL_HEART_COLOR + "'>"
								+ SYMBOL_HEART_VALUE + "</font>");
			}
		}
		return result;
	}

	public static String dealString(String mLanguage, String name) {
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		// Only the first two pieces are used, and the returned text is built from the first piece
		// alone. For "请{##1.张三##}和&#李四", hideNames is ["1.张三", "李四"]. "张三" is swapped for its
		// polyphonic form inside the first piece, and "李四" changes the output only if it also
		// appears there.
		String[] specificString = name.split("&#");
		if (specificString.length > 1) {
			List<String> hideNames = getSpecificContentByMatch(specificString[0]);
			hideNames.add(specificString[1]); // 取出姓名
			for (String hideName : hideNames) { // 处理返回需要隐藏标识的名称
				String tempName = getNameWithNoQueueNum(hideName);
				String dealName = PolyphonicUtil.dealPolyphonicName(tempName);
				if (dealName == null) {
					dealName = tempName;
				}
				specificString[0] = specificString[0].replace(tempName,
						dealName);
			}
			specificString[0] = specificString[0]
					.replace("{##", "")
					.replace("##}", "");
		}
		String region = specificString[0];
		// 正规匹配不带小数点的数字
		Pattern p = Pattern.compile("[0-9]+");
		// 现在创建 matcher 对象
		Matcher m = p.matcher(region);
		StringBuffer buf = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			// 当匹配文本含1时,判断其是否为1.或10或11等需其他两位数
			if ("1".equalsIgnoreCase(group.trim())
					&& (TextUtils.isEmpty(mLanguage) || mLanguage
							.equals("putonghua"))) {
				int end = m.end();
				int len = region.length();
				String nextStr = "";
				boolean isHaoma = false;
				// Skips spaces and checks the next character, so "1号" and "1 号" keep the digit,
				// while "1楼" becomes "衣楼".
				while (end < len) {
					nextStr = region.substring(end, end + 1);
					if (" ".equalsIgnoreCase(nextStr)) {
						++end;
						continue;
					} else if ("号".equalsIgnoreCase(nextStr)) {
						isHaoma = true;
					}
					break;
				}
				if (!isHaoma) {
					m.appendReplacement(buf, "衣");
				}
			} else if (group.length() == 4) {
				// Skipped digits are not lost: the next appendReplacement or the appendTail copies
				// all text since the last replacement.
				continue;
			}
		}
		m.appendTail(buf);
		return PolyphonicUtil.misSpeak(buf.toString());
	}

	/**
	 * Removes a single "n." queue prefix: "1.张三" gives "张三". With two or more dots, as in "a.b.c",
	 * the input comes back unchanged.
	 */
	private static String getNameWithNoQueueNum(String hideName) {
		if (TextUtils.isEmpty(hideName)) {
			return hideName;
		}
		String[] nameSplit = hideName.split("\\.");
		if (nameSplit.length == 1) {
			return nameSplit[0];
		} else if (nameSplit.length == 2) {
			return nameSplit[1];
		}
		return hideName;
	}

	@Deprecated
	public static String hidePartName(String name, int hideNameType,
			String hideNameSymbol) {
		// Passes "noHide" whatever its arguments, so it always returns name unchanged.
		return hidePartName(name, TYPE_NO_HIDE, SYMBOL_STAR);
	}

	public static String hidePartName(String name, String hideNameType,
			String hideNameSymbol) {
		if (name == null || name.length() < 2
				|| isContainsHideNameSymbol(name)
				|| TextUtils.isEmpty(hideNameType)
				|| (TYPE_NO_HIDE.equals(hideNameType))) {
			return name;
		}

		String result = null;
		// Each piece is masked on its own, the number included, and the pieces are joined again
		// with dots. With hideFirstAsc and "*", "2.悟空" gives "2.*空".
		if (name.contains(".")) { // 答案为：2.悟空、3.张三
			String[] nameSplit = name.split("\\.");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nameSplit.length; i++) {
				sb.append(getHidePartName(nameSplit[i], hideNameType,
						getSymbolValue(hideNameSymbol)));
				if (i != nameSplit.length - 1) {
					sb.append('.');
				}
			}
			result = sb.toString();
		} else {
			result = getHidePartName(name, hideNameType,
					getSymbolValue(hideNameSymbol));
		}
		if (SYMBOL_HEART.equals(hideNameSymbol)) { // 若隐藏符为❤，需将其替换为粉红色
			result = replaceHeartColor(result);
		}
		return result;
	}

	private static String getHidePartName(String name, String type,
			String symbol) {
		// English names are masked by word, and empty words from repeated spaces are dropped. All
		// other names are masked by character.
		boolean isEnglishName = isEnglishName(name);

		List<String> nameList = new ArrayList<String>();
		if (isEnglishName) {
			String[] names = name.split(" ");
			for (String temp : names) {
				if (TextUtils.isEmpty(temp) || TextUtils.isEmpty(temp.trim())) {
					continue;
				}
				nameList.add(temp);
			}
		}

		StringBuilder sb = new StringBuilder();
		// For English, the second-to-last word is masked ("John Ronald Smith" → "John * Smith").
		// Otherwise the name keeps all but its last two characters, then the symbol and the last
		// character ("欧阳娜娜" → "欧阳*娜").
		if (TYPE_HIDE_SECOND_DESC.equals(type)) {
			if (isEnglishName) {
				int len = nameList.size();
				if (len >= 2) {
					for (int i = 0; i < len; i++) {
						if (i == len - 2) {
							sb.append(symbol);
						} else {
							sb.append(nameList.get(i));
						}
						sb.append(" ");
					}
				} else if (len == 1) {
					sb.append(nameList.get(0));
				}
			} else {
				sb.append(name.substring(0, Math.max(0, name.length() - 2)));
				sb.append(symbol);
				if (name.length() >= 2) {
					sb.append(name.substring(name.length() - 1));
				}
			}
			return sb.toString().trim();
		} else if (TYPE_HIDE_SECOND_ASC.equals(type)) {
			if (isEnglishName) {
				int len = nameList.size();
				if (len >= 2) {
					for (int i = 0; i < len; i++) {
						if (i == 1) {
							sb.append(symbol);
						} else {
							sb.append(nameList.get(i));
						}
						sb.append(" ");
					}
				} else if (len == 1) {
					sb.append(nameList.get(0));
				}
			} else {
				sb.append(name.charAt(0));
				sb.append(symbol);
				if (name.length() > 2) {
					sb.append(name.substring(2));
				}
			}
			return sb.toString().trim();
		} else if (TYPE_HIDE_MIDDLE.equals(type)) {
			if (isEnglishName) {
				int len = nameList.size();
				if (len >= 2) {
					for (int i = 0; i < len; i++) {
						if (i == 0) {
							sb.append(nameList.get(i));
						} else if (i == len - 1 && len > 2) {
							sb.append(" ");
							sb.append(nameList.get(i));
						} else if (i == 1) {
							sb.append(" ");
							sb.append(symbol);
						}
					}
				} else if (len == 1) {
					sb.append(nameList.get(0));
				}
			} else {
				return name.length() > 2 ? name.charAt(0) + symbol
						+ name.substring(name.length() - 1) : name.charAt(0)
						+ symbol;
			}
			return sb.toString().trim();
		} else if (TYPE_HIDE_FIRST_ASC.equals(type)) {
			if (isEnglishName) {
				int len = nameList.size();
				if (len >= 2) {
					for (int i = 0; i < len; i++) {
						if (i == 0) {
							sb.append(symbol);
						} else {
							sb.append(nameList.get(i));
						}
						sb.append(" ");
					}
				} else if (len == 1) {
					sb.append(nameList.get(0));
				}
			} else {
				if (name.length() >= 2) {
					sb.append(symbol);
					sb.append(name.substring(1));
				} else {
					sb.append(name);
				}
			}
			return sb.toString().trim();
		}
		return name;
	}

	/**
	 * 判断名字是否全为英文
	 */
	public static boolean isEnglishName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		// Spaces are removed first so that "John Smith" qualifies. A name of only spaces becomes
		// empty and fails the "+" pattern.
		name = name.replace(" ", "");
		// 如果要求只能输入大小写字母
		String reg = "^[a-zA-Z]+$";
		return Pattern.matches(reg, name);
	}

	public static List<String> getSpecificContentByMatch(String content) {
		List<String> result = new ArrayList<String>();
		if (!TextUtils.isEmpty(content)) {
			// Non-greedy matching pairs each marker separately, so "{##张三##}和{##李四##}" gives
			// ["张三", "李四"].
			Pattern p = Pattern.compile("\\{\\#\\#.+?\\#\\#\\}"); // 匹配
			Matcher m = p.matcher(content);
			while (m.find()) {
				result.add(m.group(0).substring(3, m.group().length() - 3));
			}
		}
		return result;
	}

}
