// Part of the old libVLC Android API replacement (see LibVLC): the one shared LibVLC instance.
package org.videolan.libvlc;

public final class VLCInstanceHolder {

    private static LibVLC instance;

    private VLCInstanceHolder() {
    }

    public static synchronized LibVLC get() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    static synchronized void clear(LibVLC libVLC) {
        if (instance == libVLC) {
            instance = null;
        }
    }
}
