// Replaces com.devbrackets.android.exomedia.util.Typefaces (ExoMedia 4.x fork, not served): loads a
// font once, from the app's assets or from a file, and keeps it; null when it cannot be loaded.
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Typefaces {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetPath) {
        String key = "asset:" + assetPath;
        if (!CACHE.containsKey(key)) {
            try {
                CACHE.put(key, Typeface.createFromAsset(context.getAssets(), assetPath));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return CACHE.get(key);
    }

    public static synchronized Typeface getFromFile(String path) {
        String key = "file:" + path;
        if (!CACHE.containsKey(key)) {
            try {
                CACHE.put(key, Typeface.createFromFile(path));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return CACHE.get(key);
    }
}
