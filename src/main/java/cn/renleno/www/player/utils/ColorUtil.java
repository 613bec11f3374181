/*
 * Converts between color notations for display. toColorString rewrites rgba(r,g,b,a) text into
 * #AARRGGBB hex through intToHexStr and passes every other string through. getColorHexString
 * formats an int color as #RRGGBB without alpha, and dealHtmlColor recolors red font tags inside
 * an HTML string.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;

public class ColorUtil {

    /**
     * 将字符串形式的RGB或RGBA颜色代码转换为可显示的格式
     *
     * @param _color app接收到的Rgb或RGBA表达式
     * @return 可显示的表达式，可以是color code，也可以是基本颜色名称
     */
    public static String toColorString(String _color) {
        String color = "";
        // A null input is replaced by "#00000000", which does not start with "rgba(" and so comes
        // back unchanged at the end.
        if (_color == null)
            _color = "#00000000";

        // rgba(r,g,b,a) becomes #AARRGGBB with alpha moved to the front: "rgba(255,0,0,1)" gives
        // "#ffff0000". Alpha is parsed as a decimal number and scaled by 255.
        if (_color.startsWith("rgba(")) {
            // The text between the first '(' and the first ')' is split on commas; fewer than four
            // parts, or a part that is not a number, throws to the caller.
            String colorString = _color.substring(_color.indexOf('(') + 1, _color.indexOf(')'));
            String[] frags = colorString.split(",");
            color += "#";

            // Alpha 0.5 gives floor(127.5) = 127, written "7f"; alpha 1 gives 255, written "ff".
            color += intToHexStr((int) Math.floor(Double.parseDouble(frags[3].trim()) * 255));
            for (int ctr = 0; ctr < 3; ctr++) {
                // Each channel is masked to its low 8 bits before formatting, so 256 would become
                // 0, written "00".
                String str = intToHexStr(Integer.parseInt(frags[ctr].trim()) & 0xff);
                color += str;
            }
        }

        // color stays empty only when the input did not start with "rgba(", so hex codes and color
        // names alike are returned untouched.
        if ((StringUtil.isBlank(color)))
            return _color;
        return color;
    }
    private static String intToHexStr(int value) {
        String a;
        a = Integer.toHexString(value & 0xFF);
        // Pads single digits: 10 gives "a" and then "0a", so each channel takes exactly two
        // characters.
        if (a.length() < 2)
            a = "0" + a;
        return a;
    }

    public static String getColorHexString(int color) {
        String colorStr = "#";

        int r = color & 0xFF0000;
        int g = color & 0xFF00;
        int b = color & 0xFF;

        // r | g | b equals color & 0xFFFFFF and drops the alpha byte; the result is non-negative,
        // so %06x gives exactly six digits: 0xFF336699 becomes "#336699".
        color = r | g | b;

        colorStr += String.format("%06x", color);

        return colorStr;
    }

    public static String dealHtmlColor(String _str, String _color) {
        String _temp = _str;
        if (!TextUtils.isEmpty(_temp)) {
            // Only the exact text <font color='red'> is rewritten; other colors or spacing stay as
            // they are, and null or empty input is returned unchanged.
            _temp = _temp.replaceAll("<font color='red'>", "<font color='" + _color + "'>");
        }
        return _temp;
    }
}
