// Replaces com.didi.virtualapk.internal.utils.Settings (VirtualAPK, not served): remembers the
// version of each native library copied for a plug-in, in shared preferences.
package com.didi.virtualapk.internal.utils;

import android.content.Context;

public class Settings {

    private static final String PREFS = "virtualapk_settings";

    public static void setSoVersion(Context context, String name, int version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(name, version).apply();
    }
}
