/*
 * Wraps the VirtualApk plugin manager in one shared instance that loads plugin APK files and
 * checks which plugin packages are loaded. It also copies a plugin's native libraries for the
 * device ABI into an app-private directory. A successful load can be announced by broadcasting an
 * action built from the package name and receiver suffix. Copying a library also records the
 * plugin's version code for it under a per-package key in the library's Settings.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.didi.virtualapk.internal.LoadedPlugin;
import com.didi.virtualapk.internal.utils.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VirtualApkManager {
    public static final String PLUGIN_PACKAGE_START = "cn.renleno.plugin.";
    public static final String START_RECEIVER = ".StartPluginReceiver";
    private static final String TAG = "VirtualApkManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile VirtualApkManager sInstance = null;
    private Context context;
    private com.didi.virtualapk.PluginManager pluginManager;

    private VirtualApkManager(Context context) {
        this.context = context;
        this.pluginManager = com.didi.virtualapk.PluginManager.getInstance(context);
    }


    /**
     * Only the context passed on the first call is stored; contexts passed on later calls are
     * ignored.
     */
    public static VirtualApkManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VirtualApkManager.class) {
                if (sInstance == null) {
                    sInstance = new VirtualApkManager(context);
                }
            }
        }
        return sInstance;
    }

    public com.didi.virtualapk.PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Any exception from the library's init is printed and swallowed, so callers cannot tell
     * whether initialisation failed.
     */
    public void init() {
        try {
            pluginManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "exception" for an empty path, a missing manager or a load error, "fail" when the
     * file does not exist, and "success" otherwise. The broadcast action is packageName +
     * receiver, for example "cn.renleno.plugin.x" + ".StartPluginReceiver" gives
     * "cn.renleno.plugin.x.StartPluginReceiver".
     */
    public String loadPlugin(String path, String packageName, String receiver) {
        String result = "fail";
        if (TextUtils.isEmpty(path)) {
            return  "exception";
        }
        if (this.pluginManager == null) {
            return  "exception";
        }
        File apk = new File(path);
        if (apk.exists()) {
            try {
                this.pluginManager.loadPlugin(apk);
                result =  "success";
                // The broadcast is sent only after loadPlugin returns without throwing, and only
                // when both the package name and the receiver suffix are non-empty.
                if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(receiver)) {
                    Intent pluginReceiver = new Intent();
                    pluginReceiver.setAction(packageName + receiver);
                    this.context.sendBroadcast(pluginReceiver);
                }
                Log.i(TAG, "Loaded plugin from apk: " + apk);

            }catch (Exception e) {
                // An exception with an empty or null message also leaves result unchanged. If
                // loadPlugin itself throws, "fail" is returned. If sendBroadcast throws after a
                // successful load, "success" is kept.
                String msg = e.getMessage();
                // An already loaded plugin keeps the current result
                if (!TextUtils.isEmpty(msg) && !msg.contains("plugin has already been loaded : ")) {
                    result = "exception";
                }
                Log.i(TAG, "Loaded plugin from apk:" + apk + " Exception: " + msg);
            }

        }
        return result;
    }

    /**
     * Any exception during the lookup is reported as not loaded, the same as a null result.
     */
    public boolean isLoadedPlugin(String packageName) {
        try {
            LoadedPlugin loadedPlugin = pluginManager.getLoadedPlugin(packageName);
            return loadedPlugin != null;
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Errors are printed and swallowed, and the boolean from findAndCopyNativeLib is discarded, so
     * callers get no result.
     */
    public void moveSoFile(String apkPath, PackageInfo packageInfo) {
        try {
            File apk = new File(apkPath);

         String cpuArch = "";
            // From Lollipop on, CPU_ABI is used only if it is listed in SUPPORTED_ABIS. Otherwise
            // cpuArch stays empty and nothing is copied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<String> abis = Arrays.asList(Build.SUPPORTED_ABIS);
                if (abis.contains(Build.CPU_ABI)) {
                    cpuArch = Build.CPU_ABI;
                }
            } else {
                cpuArch = Build.CPU_ABI;
            }
            if (!TextUtils.isEmpty(cpuArch) && packageInfo != null) {
                // Mode 0 is MODE_PRIVATE. Libraries are written here by file name alone, while
                // their version keys include the package name.
                File nativeLibraryRoot = this.context.getDir("valibs", 0);
                findAndCopyNativeLib(apk, this.context, cpuArch, packageInfo, nativeLibraryRoot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one .so for the ABI was copied, or when the APK has no "lib/"
     * entries at all. Returns false when "lib/" exists but holds nothing for this ABI.
     */
    private static boolean findAndCopyNativeLib(File apk, Context context, String cpuAbi, PackageInfo packageInfo, File nativeLibraryRoot) throws Exception {
        Log.d(TAG, "Try to copy plugin's cup arch: " + cpuAbi);
        ZipFile zipfile = new ZipFile(apk.getAbsolutePath());
        boolean findLib = false;
        boolean findSo = false;
        byte[] buffer = null;
        // For example, cpuAbi "arm64-v8a" gives "lib/arm64-v8a/".
        String libPrefix = "lib/" + cpuAbi + "/";
        Enumeration<? extends ZipEntry> e = zipfile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // Only entries starting with 'l' can lie under "lib/"; other names are skipped
            if (entryName.charAt(0) < 'l') {
                continue;
            }

            if (entryName.charAt(0) > 'l') {
                continue;
            }

            // findLib stays true once any "lib/" entry is seen. The startsWith(libPrefix) test
            // still limits copies to the ABI folder.
            if (findLib || entryName.startsWith("lib/")) {
                findLib = true;
                if (entryName.endsWith(".so") && entryName.startsWith(libPrefix)) {
                    // The 8 KB buffer is created on the first matching library and reused for
                    // every later copy. Its null check also marks the first match, which sets
                    // findSo.
                    if (buffer == null) {
                        findSo = true;
                        Log.d(TAG, "Found plugin's cup arch dir: " + cpuAbi);
                        buffer = new byte[8192];
                    }

                    // 47 is the character code of '/', so "lib/arm64-v8a/libfoo.so" gives
                    // "libfoo.so".
                    String libName = entryName.substring(entryName.lastIndexOf(47) + 1);
                    Log.d(TAG, "verify so " + libName);
                    File libFile = new File(nativeLibraryRoot, libName);
                    // For example, package "cn.renleno.plugin.x" and "libfoo.so" give the key
                    // "cn.renleno.plugin.x_libfoo.so".
                    String key = packageInfo.packageName + "_" + libName;
                    FileOutputStream fos = new FileOutputStream(libFile);
                    Log.d(TAG, "copy so " + entry.getName() + " of " + cpuAbi);
                    copySo(buffer, zipfile.getInputStream(entry), fos);
                    Settings.setSoVersion(context, key, packageInfo.versionCode);
                }
            }
        }

        // An APK with no "lib/" entries has nothing to copy, so it counts as found.
        if (!findLib) {
            Log.d(TAG, "Fast skip all!");
            findSo = true;
        }

        return findSo;
    }

    /**
     * Copies until read returns 0 or -1, then flushes and closes both buffered wrappers and the
     * raw streams passed in. The caller must not use them afterwards.
     */
    private static void copySo(byte[] buffer, InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(input);
        BufferedOutputStream bos = new BufferedOutputStream(output);

        int count;
        while((count = bis.read(buffer)) > 0) {
            bos.write(buffer, 0, count);
        }

        bos.flush();
        bos.close();
        output.close();
        bis.close();
        input.close();
    }
}
