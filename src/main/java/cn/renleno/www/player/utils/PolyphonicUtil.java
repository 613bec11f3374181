/*
 * Rewrites Chinese text by substituting characters from two fixed tables. One table is applied
 * only to a leading surname, and the other throughout any text.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PolyphonicUtil {
    /**
     * Maps single-character and two-character surnames to replacement characters. The
     * two-character keys only match names longer than two characters.
     */
    private static Map<String, String> hashMap = new HashMap<String, String>() {
        {
            put("仇", "球");
            put("朴", "嫖");
            put("单", "善");
            put("解", "谢");
            put("区", "欧");
            put("查", "渣");
            put("繁", "婆");
            put("瞿", "渠");
            put("员", "运");
            put("能", "耐");
            put("阚", "看");
            put("都", "嘟");
            put("乜", "聂");
            put("缪", "妙");
            put("句", "勾");
            put("阿", "婀");
            put("任", "仁");
            put("要", "咬");
            put("华", "画");
            put("过", "郭");
            put("应", "英");
            put("曲", "区");
            put("訾", "咨");
            put("钻", "专");
            put("谌", "陈");
            put("纪", "己");
            put("盖", "葛");
            put("乐", "月");
            put("种", "虫");
            put("召", "哨");
            put("覃", "秦");
            put("相", "乡");
            put("折", "蛇");
            put("隗", "葵");
            put("无", "吾");
            put("氏", "是");
            put("褚", "储");
            put("翟", "宅");
            put("吞", "天");
            put("不", "标");
            put("卜", "补");
            put("术", "煮");
            put("燕", "焉");
            put("曾", "增");
            put("什", "腰");
            put("宓", "符");

            put("长孙", "涨孙");
            put("令狐", "林狐");
            put("尉迟", "玉迟");
            put("万俟", "默齐");
            put("澹台", "弹台");
            put("宰父", "宰府");
            put("毋丘", "惯丘");
        }
    };

    /**
     * Requires at least two characters and applies the first entry, in HashMap order, whose key is
     * the name's first character or, for names over two characters, its first two. replaceAll then
     * replaces every occurrence of that key. For example, "单小明" becomes "善小明", while "小单" is
     * unchanged because "单" is not leading.
     */
    public static String dealPolyphonicName(String str) {
        if (!TextUtils.isEmpty(str) && str.length() >= 2) {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                if (str.contains(entry.getKey())) {
                    if (entry.getKey().equals(str.substring(0, 1))
                            || (str.length() > 2 && entry.getKey().equals(str.substring(0, 2)))) {
                        return str.replaceAll(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        return str;
    }
    private static Map<String, String> polyphoneHashMap = new HashMap<String, String>() {
        {
            put("肾","慎");
            put("①","一");
            put("(1)","一");
            put("（1）","一");
            put("⑩","十");
            put("⑪","十一");
            put("⑫","十二");
            put("⑬","十三");
            put("⑭","十四");
            put("⑮","十五");
            put("⑯","十六");
            put("⑰","十七");
            put("⑱","十八");
            put("⑲","十九");
            put("⑳","二十");
            put("减重", "减众");
        }
    };

    /**
     * Applies every entry with a literal replace, in HashMap order, so "第①窗口" becomes "第一窗口".
     * Empty or null text is returned as is.
     */
    public static String misSpeak(String text){
        if(TextUtils.isEmpty(text)){
            return text;
        }
        for (Map.Entry<String, String> entry : polyphoneHashMap.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }
}
