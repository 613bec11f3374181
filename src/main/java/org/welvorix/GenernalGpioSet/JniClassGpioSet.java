/*
 * Loads the native library gpioSet when constructed and exposes four native GPIO calls; InitGpio
 * returns an int handle that the other three take.
 */
package org.welvorix.GenernalGpioSet;

import android.util.Log;

public class JniClassGpioSet {

    public final static String TAG = "JniClassGpioSet";
    private boolean bLoaded = false;

    public JniClassGpioSet() {
        LoadLibs();
    }

    /**
     * Returns true if the library is loaded now or was loaded earlier on this instance; on
     * UnsatisfiedLinkError it logs and returns false, leaving bLoaded false so a later call
     * retries.
     */
    public boolean LoadLibs() {
        boolean bSucessLoad = false;
        if (bLoaded == false) {
            boolean bError = false;
            try {
                System.loadLibrary("gpioSet");
            } catch (UnsatisfiedLinkError e) {
                bError = true;
                Log.e(TAG, "Couldn't load library:  jni " + e.getMessage());
            }
            if (bError == false) {
                bLoaded = true;
            }
            bSucessLoad = bLoaded;
        } else {
            bSucessLoad = true;
        }
        return bSucessLoad;
    }

    public native int InitGpio(int pint, int direction);

    public native int GetGpioValue(int fd);

    public native int SetGpioValue(int fd, int value);

    public native void UninitGpio(int fd);

}
