/*
 * Shares two integer dialog codes and one string key as static constants.
 */
package cn.renleno.www.player.global;

public class DialogConstants {

    public static final int DIALOGQACTIVITY = 101;
    public static final int DIALOGQUESTIONFRAGMENT = 201;

    public static final String UPLOADVALUE = "uploadValue";

}
