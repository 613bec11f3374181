/*
 * Mirrors the asset tree into a directory: copy recurses through asset paths, creating a folder
 * wherever a path lists children and streaming any other path as a file. Errors are logged per
 * path, so one failed file does not stop its siblings.
 */
package com.weltarix.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {
    private static final String TAG = "FileTool";

    /**
     * Copies the app's assets (the engine's model files), folders included, into fileDir.
     * Files already there are kept.
     */
    public static void copyAssetFiles(Context context, String fileDir) {
        copy(context.getAssets(), "", new File(fileDir));
    }

    private static void copy(AssetManager assets, String path, File target) {
        try {
            String[] children = assets.list(path);
            // A file lists no children, so an empty or null list is taken as a file.
            if (children != null && children.length > 0) {
                if (!target.exists() && !target.mkdirs()) {
                    Log.e(TAG, "cannot create " + target);
                    return;
                }
                for (String child : children) {
                    // The root path is empty, so its children carry no leading slash, e.g.
                    // "models" and then "models/a.bin".
                    copy(assets, path.isEmpty() ? child : path + "/" + child, new File(target, child));
                }
            } else if (!path.isEmpty() && !target.exists()) {
                try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "copy " + path + ": " + e.getMessage());
        }
    }
}
