/*
 * Queries the Android PackageManager about home-screen activities and installed packages.
 * getAllLauncher scans every activity that answers the HOME intent and picks one by package-name
 * rules. getLauncher asks which home activity is currently the default, and hasApkInstalled checks
 * one package by name. Every method is static and needs only a Context.
 */
package cn.renleno.www.player.global.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class HomeActUtil {


    /**
     * 获取默认launch
     */
    public static void getDefaultLauncher(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits resolution to activities that declare the default category.
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo.activityInfo.packageName;
    }

    /**
     * 查询apk是否安装
     * @param packageName
     * @return
     */
    public static boolean hasApkInstalled(Context mContext,String packageName) {

        boolean hasInstalled = false;
        // A null or empty name returns false without querying the package manager. An unknown name
        // throws NameNotFoundException, which also becomes false.
        if (packageName == null || "".equals(packageName)) {
            hasInstalled = false;
        }else {
            try {
                ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    hasInstalled = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                hasInstalled = false;
            }
        }

        return hasInstalled;
    }

    /**
     * 寻找所有的Launcher
     * @param mContext
     * @return
     */
    public static ActivityInfo getAllLauncher(Context mContext){

        ActivityInfo activityInfo = null;
        ActivityInfo firstActivityInfo = null;
        PackageManager pm = mContext.getPackageManager();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> lst = pm.queryIntentActivities(i, 0);
        if(lst != null) {
            for (ResolveInfo resolveInfo : lst) {
                try {
                    // Packages containing the excluded player prefix are skipped. A package whose
                    // name contains launch outranks any other, and among those the last one seen
                    // wins, unless the single package named below appears, which ends the scan.
                    // For example, entries X, a.launch and b.launch give b.launch; with no launch
                    // match, the first other entry, X, is used.
                    if (resolveInfo.activityInfo != null
                            && !resolveInfo.activityInfo.packageName.contains("cn.renleno.www.player")){

                        if (resolveInfo.activityInfo.packageName.contains("launch")) {
                            activityInfo = resolveInfo.activityInfo;

                            if (resolveInfo.activityInfo.packageName.equals("cn.renleno.www.ativity.swinglaunch")){
                                break;
                            }
                        }else {
                            if (firstActivityInfo == null) {
                                firstActivityInfo = resolveInfo.activityInfo;
                            }
                        }
                    }
                }catch (Exception e){

                }

            }
        }

        // Stays null when no entry passed the filters.
        if (activityInfo == null){
            activityInfo = firstActivityInfo;
        }

        return activityInfo;
    }


    public static String getLauncher(Context mContext) {
        String launcher = null;
        try {
            PackageManager pm= mContext.getPackageManager();
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
            //注意，这里得到的启动器包名可能是系统包名，需要过滤
            launcher = resolveInfo.activityInfo.packageName;
            // With no default home set, resolveActivity returns the system chooser from the
            // android package, so that case yields null; any exception also yields null.
            if("android".equals(launcher)) {
                launcher = null;
            }
        } catch (Exception e) {
            // ignore
        }
        return launcher;
    }
}
