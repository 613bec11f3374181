/*
 * Declares one static measure method with no parameters and an empty body.
 */
package cn.renleno.www.playercomponents.util;

public class TemperatureUtil {
    public static void measure(){
    }
}
