// Replaces com.just.agentweb.AgentWebConfig (AgentWeb, not served): deletes the WebView's disk
// cache under the app's cache folder.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {

    private static final String[] WEBVIEW_CACHE_DIRS = {"WebView", "org.chromium.android_webview"};

    public static void clearDiskCache(Context context) {
        for (String name : WEBVIEW_CACHE_DIRS) {
            delete(new File(context.getCacheDir(), name));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
