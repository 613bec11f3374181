/*
 * Holds mutable static fields shared across the process; speakerphone defaults to on.
 */
package cn.renleno.www.playercomponents.global;

import cn.renleno.www.player.services.rtc.model.CallWindowSize;

public class GlobalVar {
    public static CallWindowSize sCallWindowSize;
    public static boolean sIsSpeakerphoneOn = true;
    public static boolean sIsScreenOffForBedDevice;

}
