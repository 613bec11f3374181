/*
 * Thin static wrappers that pass each tag and message straight to android.util.Log; the Throwable
 * form logs the throwable's toString as message and attaches its stack trace.
 */
package cn.vellafen.Utils;

import android.util.Log;

/**
 * Card-reader logging through android.util.Log.
 */
public class Logs {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, tr.toString(), tr);
    }
}
