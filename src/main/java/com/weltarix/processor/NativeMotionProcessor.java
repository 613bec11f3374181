/*
 * Declares two static native entry points, a per-frame motion call that returns a String and its
 * finalizer, with no Java logic and no LibraryLoader base class.
 */
package com.weltarix.processor;

public class NativeMotionProcessor {
    native public static String MotionDetect(byte[] pixels, int w, int h,
                                             float fTimeInterval_ms,
                                             float fdiff_threshold,
                                             int scale_factor, int encode);
    native public static boolean MotionDetectFinalize();
}
