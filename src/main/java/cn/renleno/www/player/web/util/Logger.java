/*
 * Wraps android.util.Log with one fixed tag and a compile-time switch. A null argument is logged
 * as the text null instead of having toString called on it.
 */
package cn.renleno.www.player.web.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "AndServerSample";
    /**
     * Constant true, so every method logs. Setting it to false silences all five levels.
     */
    private static final boolean DEBUG = true;

    public static void i(Object object) {
        if (DEBUG) Log.i(TAG, object == null ? "null" : object.toString());
    }

    public static void d(Object object) {
        if (DEBUG) Log.d(TAG, object == null ? "null" : object.toString());
    }

    public static void v(Object object) {
        if (DEBUG) Log.v(TAG, object == null ? "null" : object.toString());
    }

    public static void w(Object object) {
        if (DEBUG) Log.w(TAG, object == null ? "null" : object.toString());
    }

    public static void e(Object object) {
        if (DEBUG) Log.e(TAG, object == null ? "null" : object.toString());
    }
}
