/*
 * Holds string keys under which configuration values such as the player name and server address
 * are stored.
 */
package cn.renleno.www.models.base.config;

/**
 * 配置数据的主键
 */
public class ConfigKey {
    public static final String config = "config";
    public static final String playername = "playername";
    public static final String serverip = "serverip";
    public static final String serverport = "serverport";
}
