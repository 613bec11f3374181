/*
 * Lists known WebRTC versions in order and uses each constant's position as its rank, mapping
 * version strings to constants and names to indices.
 */
package org.bradarex.apprtc.connection;

import android.text.TextUtils;

import java.util.Locale;

public enum WebRtcVersion{

    ANDROID_WEBRTC_1_0_0,
    ;


    public static WebRtcVersion fromCanonicalForm(String canonical){
        return WebRtcVersion.valueOf(WebRtcVersion.class, canonical.toUpperCase(Locale.US));
    }
    public static int getIndexByName(String  versionName){
        WebRtcVersion[] versions = WebRtcVersion.values();
        // Null or empty names give -1 and unknown names give values().length, so unknown versions
        // rank above every listed one and missing ones below all of them.
        if (TextUtils.isEmpty(versionName)) return -1;
        for (int i = 0; i< versions.length; i++){
            if (versions[i].name().equalsIgnoreCase(versionName)){
                return i;
            }
        }
        return versions.length;
    }
}
