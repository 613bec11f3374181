/*
 * Replaces the first literal occurrence of a text. Only the search text is literal:
 * Matcher.replaceFirst still treats $ and backslash in the replacement as special.
 */
package cn.renleno.www.player.helper;

import java.util.regex.Pattern;

// 工具函数
public class StringUtil {
    /**
     * 替换第一个匹配的子串，regex按字面文本匹配，不作为正则表达式解析
     * regex:要查找的文本. replacement:替换的字符串. originStr:原始字符串.
     */
    public static String replaceFirst(String originStr, String regex, String replacement) {
        // Pattern.LITERAL:regex中的元字符和转义序列没有特殊含义
        Pattern p = Pattern.compile(regex, Pattern.LITERAL);
        return p.matcher(originStr).replaceFirst(replacement);
    }
    /**
     * Prints few12eew|qwwq because the literal text w|g occurs once and is replaced.
     */
    public static void main(String[] args) {
        System.out.println(StringUtil.replaceFirst("feww|geew|qwwq ","w|g","12"));
    }
}
