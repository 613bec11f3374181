/*
 * Holds two path constants for the Tencent X5 kernel: an app backup directory and a settings XML
 * file.
 */
package cn.renleno.www.constant;

public class X5Type {
    /**
     * 腾讯X5内核——应用目录
     */
    public static final String TENCENT_PLAYER = "/tencent/tbs/backup/cn.renleno.www.player";
    /**
     * 腾讯X5内核——配置文件目录
     */
    public static final String SHARED_PREFS_XML = "/shared_prefs/cn.renleno.www.player_tbs_public_settings.xml";
}
