// Replaces io.vov.vitamio.Vitamio (Vitamio, not served): its native libraries need no unpacking,
// the framework player (see MediaPlayer) is always there.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context, int rawLibsId) {
        return true;
    }
}
