/*
 * Process-wide static settings: two flags defaulting to true and false, and a call window size
 * that starts as null.
 */
package cn.renleno.www.player.global;

import cn.renleno.www.player.services.rtc.model.CallWindowSize;

public class GlobalVar {
    public static boolean sIsSpeakerphoneOn = true;
    public static boolean sIsScreenOffForBedDevice = false;
    public static CallWindowSize sCallWindowSize;
}
