/*
 * A routine action that runs one of two cleanup jobs, chosen by the code given at construction.
 * prepare waits up to 5000 ms for the server manager to report ready. For code 204, doWork clears
 * the program and advertisement list directories, then the logs, downloads and saved download
 * state, and restarts the player holder. For code 205, it wipes the picasso image caches, the temp
 * and apk folders under the work directory, the "X5Sp" preferences and expired program and
 * advertisement files. Both discard hooks return false.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.manager.LocalAdvertisementManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.utils.preferences.DownLoadManagerPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearResourceAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();
    /**
     * Selects the branch in doWork; the -1 default is always replaced by the only constructor.
     */
    private int code = -1;

    public ClearResourceAction(int code) {
        this.code = code;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManger = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // The outcome of the bounded wait is returned as prepare's result.
        return serverManger.waitServerReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return false;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        // Only 204 and 205 do any work; for example, code 100 falls to the default branch and
        // returns false without touching any files.
        switch (code) {
            case 204: {
                return clearProgram();
            }
            case 205: {
                // For code 205 only clearResource's outcome is returned; the helpers before it
                // return nothing, so their effects do not change the result.
                clearPicassoCache();
                deleteTemp();
                deleteApk();
                clearX5RebootNum();
                return clearResource();
            }
            default: {
                return false;
            }
        }
    }
    /**
     * Empties the whole "X5Sp" preference file with a synchronous commit. Exceptions are logged
     * rather than thrown, so the remaining 205 cleanup still runs.
     */
    private void clearX5RebootNum(){
        try{
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            SharedPreferences sp = applicationStateManager.getContext().getSharedPreferences("X5Sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * 删除插件临时目录
     */
    private void clearVirtualPluginApk(){
        try{
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            // data/data/包名/cache/../
            String apkDirPath = applicationStateManager.getContext().getCacheDir().getParentFile().getAbsolutePath();
            if(!TextUtils.isEmpty(apkDirPath)){
                // These two folders sit beside the cache directory, directly under the app's data
                // directory.
                File file_app_dex = new File(apkDirPath+"/app_dex");
                deleteFile(file_app_dex);
                File file_app_valibs = new File(apkDirPath+"/app_valibs");
                deleteFile(file_app_valibs);
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return false;
    }

    private void deletePlugin() {
        String resourceDir = this.getWorkDirectory() + "/pluginApp";
        File file = new File(resourceDir);
        deleteFile(file);
    }

    private void deleteTemp() {
        String resourceDir = this.getWorkDirectory() + "/temp";
        File file = new File(resourceDir);
        deleteFile(file);
    }

    private void deleteApk() {
        String resourceDir = this.getWorkDirectory() + "/apk";
        File file = new File(resourceDir);
        deleteFile(file);
    }

    /**
     * Deletes depth first: a directory's children are removed recursively before the directory
     * itself, because File.delete does not remove a non-empty directory. A path that does not
     * exist is skipped.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Asks the configuration manager for the work directory on each call; deletePlugin, deleteTemp
     * and deleteApk append their subfolder names to it.
     */
    private synchronized String getWorkDirectory() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory();
    }

    /**
     * Logs, downloads, the saved download state and the player restart follow only when both
     * directory clears succeed. The return value equals isTrue && isAdListTrue; for example, true
     * and false yields false and skips the reset.
     */
    private boolean clearProgram() {

        LocalProgramManager lpm = (LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
        LocalAdvertisementManager lam = (LocalAdvertisementManager) ManagerProvider.getManager(ManagerProvider.LOCALADMANAGER);
        ApplicationStateManager applicationStateManager=(ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        DownloadManager downloadmanager = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
        LogManager logmanager=(LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);

        boolean isTrue = lpm.clearListDirectory();
        // Runs even when the program clear failed, so one list can end up cleared while the other
        // is not.
        boolean isAdListTrue = lam.clearListDirectory();

        if (isTrue && isAdListTrue) {
             logmanager.clearLogs();
             downloadmanager.clear();
            //清除下载进度
            DownLoadManagerPreferences.saveDownloadState(applicationStateManager.getContext(), "");

            IPlayerHolder holder = applicationStateManager.getPlayerHolder();
            // Stop followed by start restarts playback after the clear.
            holder.stop();
            holder.start();
        }
        return !isTrue ? false : !isAdListTrue ? false : true;
    }

    /**
     * Hands both lists to the managers' removeExpired calls. Returns false only if one of those
     * calls throws; the exception is logged. If the program call throws, the advertisement call is
     * not reached.
     */
    private boolean clearResource() {
        List<String> files = new ArrayList<String>();
        List<String> directories = new ArrayList<String>();

        boolean isTrue = true;
        LocalProgramManager lpm = (LocalProgramManager) ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
        LocalAdvertisementManager lam = (LocalAdvertisementManager) ManagerProvider.getManager(ManagerProvider.LOCALADMANAGER);
        try {
            lpm.removeExpired(files, directories);
            lam.removeExpired(files);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * Static, so it can be called without an instance. Only the entries directly inside each
     * picasso-cache folder are passed to File.delete; the removal does not recurse.
     */
    public static void clearPicassoCache() {
        //获取Picasso的本地缓存
        try {
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            String picassoDirPath = applicationStateManager.getContext().getCacheDir().getAbsolutePath() + "/picasso-cache";
            File picassoDir = new File(picassoDirPath);
            if (picassoDir.exists() && picassoDir.isDirectory()) {
                for (File f : picassoDir.listFiles()) {
                    f.delete();
                }
            }
            //清除外部缓存目录
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String picassoDirPath_external = applicationStateManager.getContext().getExternalCacheDir().getAbsolutePath() + "/picasso-cache";
                File picassoDir_external = new File(picassoDirPath_external);
                if (picassoDir_external.exists() && picassoDir_external.isDirectory()) {
                    for (File f : picassoDir_external.listFiles()) {
                        f.delete();
                    }
                }
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }
}
