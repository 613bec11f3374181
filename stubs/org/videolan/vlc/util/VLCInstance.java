// Replaces org.videolan.vlc.util.VLCInstance (a class of the VLC app, not served): hands out the
// shared LibVLC; after destroy() a new one is made.
package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.VLCInstanceHolder;

public class VLCInstance {

    public static LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        return VLCInstanceHolder.get();
    }
}
