package com.weltarix.processor;

import android.util.Log;

/**
 * Stand-in for the licence chip of the image engine, reached over a serial port on the original
 * hardware. There is no chip here: the licence parameters are always refused, so the engine
 * never initialises.
 */
public class ChipsetConfig {
    private static final String TAG = "ChipsetConfig";

    public static boolean LicenseParamInit(String dev_name, int baud_rate) {
        Log.w(TAG, "no licence chip on " + dev_name + ": refused");
        return false;
    }

    public static void SendTest(byte[] sendData) {
        Log.w(TAG, "no licence chip: " + (sendData == null ? 0 : sendData.length) + " bytes not sent");
    }
}
