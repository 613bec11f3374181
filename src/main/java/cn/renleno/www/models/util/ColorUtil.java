/*
 * Converts color text between forms: CSS-style "rgba(r, g, b, a)" strings become Android
 * "#aarrggbb" strings, int colors become "#rrggbb", and red font tags in HTML are recolored. The
 * private intToHexStr helper gives each channel its two hex digits.
 */
package cn.renleno.www.models.util;

import android.text.TextUtils;

public class ColorUtil {
    /**
     * A null color gives transparent "#00000000". An rgba string puts alpha first: "rgba(255, 128,
     * 0, 0.5)" gives floor(0.5*255)=127, so "7f", then "ff", "80", "00", which makes "#7fff8000".
     * Any other input leaves colorStr empty and is returned unchanged.
     */
    public static String toColorString(String color) {
        String colorStr = "";
        if (color == null) {
            colorStr = "#00000000";
        }
        if (color != null && color.startsWith("rgba(")) {
            String result = color.substring(color.indexOf('(') + 1, color.indexOf(')'));
            String[] rgba = result.split(",");
            colorStr += ("#" + intToHexStr((int) Math.floor(Double.parseDouble(rgba[3].trim()) * 255)));

            for (int i = 0; i < 3; i++) {
                colorStr += intToHexStr((Integer.parseInt(rgba[i].trim()) & 0xff));
            }
        }
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = color;
        }
        return colorStr;
    }

    private static String intToHexStr(int i) {
        // Keeps only the low 8 bits and pads with a leading zero, so 5 becomes "05" and 300
        // becomes "2c".
        String hex = Integer.toHexString(i & 0xff);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * The combined mask is 0xFFFFFF, so alpha is dropped. It is padded to six digits: 0xFFFF8000
     * gives "#ff8000", and 0x000000FF gives "#0000ff".
     */
    public static String getColorHexString(int color) {
        String s = "#";
        color = color & 0xFF0000 | color & 0x00FF00 | color & 0x0000FF;
        return s + String.format("%06x", color);
    }

    public static String dealHtmlColor(String html, String color) {
        if (!TextUtils.isEmpty(html)) {
            // Only the exact text <font color='red'> is replaced, so a tag with other quoting or
            // spacing stays as it is. Null or empty html is returned as given.
            html = html.replaceAll("<font color='red'>", "<font color='" + color + "'>");
        }
        return html;
    }
}
