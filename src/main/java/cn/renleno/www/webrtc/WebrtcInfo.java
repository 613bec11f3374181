/*
 * Returns a constant version identifier; nothing is computed or stored.
 */
package cn.renleno.www.webrtc;

public class WebrtcInfo {
    public static String getVersion() {
        return "ANDROID_WEBRTC_1_0_0";
    }
}
