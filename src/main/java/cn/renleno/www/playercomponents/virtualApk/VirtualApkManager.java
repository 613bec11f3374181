/*
 * Wraps the VirtualApk PluginManager in a process-wide singleton that loads plugin APKs from file
 * paths and copies a plugin's native libraries into an app-private directory. loadPlugin reports
 * its outcome as one of the strings "success", "fail" or "exception" and, after a load, can
 * announce the plugin with a broadcast. moveSoFile picks the device ABI, then findAndCopyNativeLib
 * scans the APK's zip entries for matching .so files. copySo streams each one out, and the
 * plugin's versionCode is recorded per library. init forwards to PluginManager.init and only
 * prints any exception it throws.
 */
package cn.renleno.www.playercomponents.virtualApk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.didi.virtualapk.PluginManager;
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
    private final static String TAG = "VirtualApkManager";
    public final static String PLUGIN_PACKAGE_START = "cn.renleno.plugin.";
    public final static String START_RECEIVER = ".StartPluginReceiver";

    private PluginManager pluginManager;
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile VirtualApkManager sInstance = null;
    private Context context;

    private VirtualApkManager(Context context){
        this.context=context;
        pluginManager = PluginManager.getInstance(context);
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static VirtualApkManager getInstance(Context context){
        if(sInstance == null){
            synchronized (VirtualApkManager.class) {
                if(sInstance == null){
                    sInstance = new VirtualApkManager(context);
                }
            }
        }
        return sInstance;
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }

    public void init(){
        try {
            pluginManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "exception" for an empty path or a null PluginManager, "fail" when the file does not
     * exist, and "success" once loadPlugin and the optional broadcast finish without throwing.
     */
    public String loadPlugin(String path,String packageName,String action){
        String msg = "fail";
        if(TextUtils.isEmpty(path)){
            msg = "exception";
            return msg;
        }

        if(pluginManager == null){
            msg = "exception";
            return msg;
        }

        File apk = new File(path);
        if (!apk.exists()) {
            return msg;
        }

        try {
            pluginManager.loadPlugin(apk);
            msg = "success";

            // The action is plain concatenation, so action must carry its own leading dot, e.g.
            // "cn.renleno.plugin.demo" + ".StartPluginReceiver".
            if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(action)){
                Intent intent = new Intent();
                intent.setAction(packageName + action);
                context.sendBroadcast(intent);
            }

            Log.i(TAG, "Loaded plugin from apk: " + apk);
        } catch (Exception e) {
            // If the exception message is empty or reports an already loaded plugin, msg keeps its
            // current value ("fail" if loadPlugin threw, "success" if the broadcast did); any
            // other message turns it into "exception".
            String mmsg = e.getMessage();
            if(!TextUtils.isEmpty(mmsg) && !mmsg.contains("plugin has already been loaded : ")){
                msg = "exception";
            }
            Log.i(TAG, "Loaded plugin from apk:" + apk + " Exception: " + mmsg);
        }
        return msg;
    }

    /**
     * Any exception from the lookup is swallowed and reported as not loaded.
     */
    public boolean isLoadedPlugin(String packageName){
        boolean isLoaded = false;
        try{
            LoadedPlugin loadedPlugin = pluginManager.getLoadedPlugin(packageName);
            if(loadedPlugin != null){
                isLoaded = true;
            }
        }catch (Exception e){

        }
        return isLoaded;
    }

    public void moveSoFile(String path, PackageInfo packageInfo){
        try{
            File apk = new File(path);
            String cpuArch = "";
            // On API 21 and above, the primary ABI is used only if it appears in SUPPORTED_ABIS;
            // otherwise cpuArch stays empty and nothing is copied.
            if(Build.VERSION.SDK_INT >= 21){
                List<String> cpuArchList = Arrays.asList(Build.SUPPORTED_ABIS);
                if(cpuArchList.contains(Build.CPU_ABI)){
                    cpuArch = Build.CPU_ABI;
                }
            }else{
                cpuArch = Build.CPU_ABI;
            }

            if(!TextUtils.isEmpty(cpuArch) && packageInfo != null){
                File nativeLibraryDir = context.getDir("valibs", Context.MODE_PRIVATE);
                findAndCopyNativeLib(apk,context,cpuArch,packageInfo,nativeLibraryDir);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one .so for cpuArch was copied, or when the APK has no lib/ entry
     * at all; it returns false when lib/ entries exist but none match.
     */
    private static boolean findAndCopyNativeLib(File apk,Context context,String cpuArch,PackageInfo packageInfo,File nativeLibraryDir) throws Exception {
        boolean findSo = false;
        Log.d(TAG, "Try to copy plugin's cup arch: " + cpuArch);
        byte buffer[] = null;
        // For example, cpuArch "arm64-v8a" gives the prefix "lib/arm64-v8a/".
        String libPrefix = "lib/" + cpuArch + "/";
        ZipFile zipfile = new ZipFile(apk.getAbsolutePath());

        boolean findLib = false;
        for(Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // Only names starting with 'l' can lie under "lib/"; all other names are skipped, as the
            // entries need not be sorted by name.
            if (entryName.charAt(0) < 'l') {
                continue;
            }

            if (entryName.charAt(0) > 'l') {
                continue;
            }

            // findLib latches on the first lib/ entry; later entries skip this check but still
            // have to pass the prefix test below.
            if (!findLib) {
                if (entryName.startsWith("lib/")) {
                    findLib = true;
                } else {
                    continue;
                }
            }

            if (!entryName.endsWith(".so") || !entryName.startsWith(libPrefix)) {
                continue;
            }

            // The 8 KB buffer is created on the first matching library and reused for every later
            // copy; its creation also sets findSo.
            if (buffer == null) {
                findSo = true;
                Log.d(TAG, "Found plugin's cup arch dir: " + cpuArch);
                buffer = new byte[8192];
            }

            // Keeps only the file name, e.g. "lib/arm64-v8a/libfoo.so" becomes "libfoo.so", so all
            // libraries land flat in nativeLibraryDir.
            String libName = entryName.substring(entryName.lastIndexOf('/') + 1);
            Log.d(TAG, "verify so " + libName);
            File libFile = new File(nativeLibraryDir, libName);
            // Key example: "cn.renleno.plugin.demo_libfoo.so".
            String key = packageInfo.packageName + "_" + libName;

            FileOutputStream fos = new FileOutputStream(libFile);
            Log.d(TAG, "copy so " + entry.getName() + " of " + cpuArch);
            copySo(buffer, zipfile.getInputStream(entry), fos);
            // Records the plugin's versionCode under the package-and-library key, only after the
            // copy has finished.
            Settings.setSoVersion(context,key, packageInfo.versionCode);
        }

        if (!findLib) {
            Log.d(TAG, "Fast skip all!");
            findSo = true;
        }
        return findSo;
    }

    /**
     * Copies until read returns zero or less, then flushes and closes both the buffered wrappers
     * and the raw streams.
     */
    private static void copySo(byte[] buffer, InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
        int count = 0;
        while((count = bufferedInput.read(buffer)) > 0) {
            bufferedOutput.write(buffer, 0, count);
        }
        bufferedOutput.flush();
        bufferedOutput.close();
        output.close();
        bufferedInput.close();
        input.close();
    }
}
