// Stand-in for com.didi.virtualapk.PluginManager (VirtualAPK plug-in host, not served; the real one
// hooks Android internals). It keeps a registry of the plug-in APKs handed to it, keyed by the
// package name read from the archive; their code is not run in this process.
package com.didi.virtualapk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private static volatile PluginManager sInstance;

    private final Context context;
    private final Map<String, LoadedPlugin> plugins = new HashMap<>();

    private PluginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PluginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager(context);
                }
            }
        }
        return sInstance;
    }

    public void init() {
    }

    public synchronized void loadPlugin(File apk) throws Exception {
        if (apk == null || !apk.exists()) {
            throw new IllegalArgumentException("plugin apk not found : " + apk);
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null) {
            throw new RuntimeException("can't parse plugin apk : " + apk);
        }
        if (plugins.containsKey(info.packageName)) {
            throw new RuntimeException("plugin has already been loaded : " + info.packageName);
        }
        plugins.put(info.packageName, new LoadedPlugin(info.packageName, apk));
    }

    public synchronized LoadedPlugin getLoadedPlugin(String packageName) {
        return plugins.get(packageName);
    }
}
