// Stand-in for com.didi.virtualapk.internal.LoadedPlugin (VirtualAPK, not served): a plug-in APK
// registered with the PluginManager stand-in.
package com.didi.virtualapk.internal;

import java.io.File;

public class LoadedPlugin {

    private final String packageName;
    private final File location;

    public LoadedPlugin(String packageName, File location) {
        this.packageName = packageName;
        this.location = location;
    }
}
