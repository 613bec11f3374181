/*
 * Gives the MD5 digest of a string by passing it straight to StringUtil.getMd5.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.player.utils.StringUtil;

/**
 * 校验用的摘要
 */
public class VirtualAssistUtils {

    /**
     * 字符串的md5（交给 StringUtil.getMd5）
     */
    public static String getMd5(String str) {
        return StringUtil.getMd5(str);
    }
}
