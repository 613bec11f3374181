/*
 * Gathers facts about the device the player runs on: display metrics, identifiers, whether it is
 * an emulator and whether a network is connected. It also offers a helper that changes the call
 * volume. The display methods query the default display of the WindowManager, while the identifier
 * methods only delegate to SystemService and DataProvider. Every method is static and keeps no
 * state, so they can be called in any order.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.services.command.SystemService;

import java.lang.reflect.Method;

public class TerminalInfoUtil {
    public static DisplayMetrics getDisplayMetrics(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display= wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static DisplayMetrics getDisplayRealMetrics(Context context){
        Class c;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display= wm.getDefaultDisplay();

        // Filled by getMetrics first so the caller still gets the usable display size if the
        // reflective call fails. When that call succeeds, getRealMetrics overwrites the same
        // object with the full physical size, including areas taken by system bars.
        display.getMetrics(dm);
        // getRealMetrics is looked up by reflection
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
        } catch(Exception e) {
            // The failure is only printed, and the metrics from getMetrics are returned unchanged.
            e.printStackTrace();
        }
        return dm;
    }

    public static String getDeviceId(Context context){
        return SystemService.getDeviceId(context);
    }

    public static String getDeviceIp(Context context){
        return DataProvider.getInstance().getLocalIpAddress();
    }

    /**
     * True on an emulator (SDK images, Genymotion), where there is no real MAC or storage to
     * read.
     */
    public static boolean isEmulator() {
        // String.valueOf turns a null build field into the text "null", so none of the checks
        // below can throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || String.valueOf(Build.MODEL).contains("google_sdk")
                || String.valueOf(Build.MODEL).contains("Emulator")
                || String.valueOf(Build.MODEL).contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sets the call volume (STREAM_VOICE_CALL) to volume; nothing happens when it equals the
     * last level.
     */
    public static void setVolumeCall(AudioManager audioManager, int lastVolume, int volume) {
        if (audioManager == null || lastVolume == volume) {
            return;
        }
        // Flags of 0 change the level without showing the system volume UI or playing a sound. The
        // value is passed on without being checked against the stream's maximum.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
    }
}
