/*
 * String constants naming stored configuration entries: one for the store itself and five for
 * primary and secondary server address, port and player name.
 */
package cn.renleno.www.models.config;

public class ConfigKey {

    public static final String config = "config";

    public static final String serverip = "serverip";
    public static final String serverport = "serverport";
    public static final String secondserverip = "secondserverip";
    public static final String secondserverport = "secondserverport";
    public static final String playername = "playername";
}
