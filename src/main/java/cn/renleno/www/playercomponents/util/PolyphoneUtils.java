/*
 * Rewrites Chinese text by substring lookup tables so that it reads with the intended
 * pronunciation. dealPolyphoneSurname changes only the surname table's entry that matches the
 * start of a name. misSpeak applies every entry of a second, general table to any text. Both
 * return null or empty input unchanged.
 */
package cn.renleno.www.playercomponents.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PolyphoneUtils {

    /**
     * 多音字姓氏到读音字的替换表
     */
    private static Map<String, String> hashMap = new HashMap<String, String>() {{
        put("仇","球");
        put("朴","嫖");
        put("单","善");
        put("解","谢");
        put("区","欧");
        put("查","渣");
        put("繁","婆");
        put("瞿","渠");
        put("员","运");
        put("能","耐");
        put("阚","看");
        put("都","嘟");
        put("乜","聂");
        put("缪","妙");
        put("句","勾");
        put("任","仁");
        put("要","咬");
        put("华","画");
        put("过","郭");
        put("应","英");
        put("曲","区");
        put("訾","咨");
        put("钻","专");
        put("谌","陈");
        put("纪","己");
        put("盖","葛");
        put("乐","泐");
        put("种","虫");
        put("召","哨");
        put("覃","秦");
        put("相","乡");
        put("折","蛇");
        put("隗","葵");
        put("无","吾");
        put("氏","是");
        put("褚","储");
        put("翟","宅");
        put("吞","天");
        put("不","标");
        put("卜","补");
        put("术","煮");
        put("燕","焉");
        put("曾","增");
        put("什","腰");
        put("宓","符");
        put("长孙","涨孙");
        put("令狐","林狐");
        put("尉迟","玉迟");
        put("万俟","默齐");
        put("澹台","弹台");
        put("宰父","宰府");
        put("毋丘","惯丘");
        put("地","第");
    }};

    // 姓名以多音字姓氏开头时替换为对应读音字
    public static String dealPolyphoneSurname(String old) {
        //作为判断条件 不然全项目大替换
        if (!TextUtils.isEmpty(old) && old.length() >= 2) {
            String surnameString = null;
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                if (old.contains(entry.getKey())) {
                    // A key counts only at the start of the name: either the first character, or
                    // the first two when the name is longer than two characters. So a
                    // two-character name can match only a single-character key.
                    if (entry.getKey().equals(old.substring(0, 1)) || (old.length() > 2 && entry.getKey().equals(old.substring(0, 2)))) {
                        // replaceAll rewrites every occurrence of the key in the whole string, not
                        // just the leading one. The loop stops after the first matching entry, and
                        // HashMap iteration order decides which entry that is.
                        surnameString = old.replaceAll(entry.getKey(), entry.getValue());
                        old = surnameString;
                        break;
                    }
                }

            }
        }
        return old;
    }

    /**
     * General table applied to any text by misSpeak. Keys include bracketed and circled numerals
     * as well as single characters.
     */
    private static Map<String, String> polyphoneHashMap = new HashMap<String, String>() {{
        put("肾","慎");
        put("诊室一", "诊室1[y1]");
        put("窗口一", "窗口1[y1]");
        put("(一)", "1[y1]");
        put("（一）", "1[y1]");
        put("①", "1[y1]");
        put("(1)", "1[y1]");
        put("（1）", "1[y1]");
        put("一", "依");
        put("⑩", "十");
        put("⑪", "十一");
        put("⑫", "十二");
        put("⑬", "十三");
        put("⑭", "十四");
        put("⑮", "十五");
        put("⑯", "十六");
        put("⑰", "十七");
        put("⑱", "十八");
        put("⑲", "十九");
        put("⑳", "二十");
        put("减重","减众");
        put("钖","杨");
        put("干眼","肝眼");
        put("过号","\u8142号");
    }};

    public static String misSpeak(String old) {
        if (!TextUtils.isEmpty(old)) {
            // Entries are applied one after another in HashMap iteration order, which is not
            // defined. Where one key contains another, as the single-character key does inside
            // longer keys, the result depends on that order.
            for (Map.Entry<String, String> entry : polyphoneHashMap.entrySet()) {
                // String.replace matches literally, so keys with parentheses are matched as plain
                // text and not as a regular expression.
                old = old.replace(entry.getKey(), entry.getValue());
            }
            return old;
        } else {
            return old;
        }

    }
}
