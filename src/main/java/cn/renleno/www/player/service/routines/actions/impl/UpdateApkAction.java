/*
 * Polls the server for one pending upgrade task, downloads its package, and installs it according
 * to what the file is, reporting progress back through status updates. doWork makes a synchronous
 * GET and keeps the returned task in the player field. It then checks and cleans the target paths,
 * downloads the file, and may copy it to external storage. From there it either hands the file to
 * the OTA, font or TTS installers, or reads the APK metadata and installs it as an app or loads it
 * as a plugin. Every outcome is reported with a synchronous PUT through updateUpgradeStatus. The
 * tryTimes map lives across doWork calls so that a failed download can be re-queued a limited
 * number of times.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.renleno.www.models.base.db.PlayerUpdateTaskModel;
import cn.renleno.www.models.base.vo.upgrade.AppGetUpgradePatchVO;
import cn.renleno.www.models.base.vo.upgrade.UpdateApkVo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.helper.base.FontHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.VirtualApkManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.board.HaoRanC138Board;
import cn.renleno.www.player.services.board.MeiYiQuacoreT3P3Board;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PluginInfoTable;
import cn.renleno.www.player.services.download.HttpDownload;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ApkInfoUtil;
import cn.renleno.www.player.utils.PackageUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.preferences.PluginApkPreferences;
import cn.renleno.www.player.utils.tts.download.PreDownloadTaskManager;
import cn.renleno.www.player.web.model.ApkInfoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.CallState;

/**
 * Action run by the routine framework: prepare always succeeds, and all real work, including
 * network calls, sleeps and file copies, happens on the calling thread inside doWork.
 */
public class UpdateApkAction extends ActionBase {

    /**
     * Exact file names, compared without case, that send the download to the system OTA installer.
     * getAllFiles also treats these names as cleanable packages.
     */
    private static final String[] FIRMWARE_OTA_NAME = {"update_signed.zip", "update.zip", "update.img" , "update_smdt.zip"};

    /**
     * File name that routes the download to the font installer; getAllFiles also collects it for
     * cleanup.
     */
    private static final String[] FONT_NAME = {"fonts.zip"};

    /**
     * File name that routes the download to the TTS audio import. getAllFiles does not collect it,
     * so clearUsedApk leaves such archives in place.
     */
    private static final String[] TTS_AUDIO_FILES = {"tts_audio_files.zip"};

    private String tag = getClass().getSimpleName();
    private ApplicationStateManager application;

    private IPlayerWindow playerWindow;

    private ConfigurationManager configurationManager;

    private PlayerUpdateTaskModel player = null;

    /**
     * Retry counter for failed downloads, keyed by task id string. It is cleared whenever a task
     * id it doesn't hold arrives, so it only ever tracks the current task.
     */
    private Map<String, Integer> tryTimes = new HashMap<>();

    @Override
    public boolean doWork() throws InterruptedException {
        // Starts as true so that a run which finds no task reports success.
        boolean result = true;
        try {
            Context context = ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).getContext();
            String deviceId = SystemService.getDeviceId(context);
            application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            playerWindow = application.getPlayerWindow();
            if (configurationManager == null) {
                configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            }

            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            // Reset before the request so that a task from an earlier run is not reused when the
            // server returns nothing; the code reads player right after syncGet, so it relies on
            // the callback having run by then.
            player = null;
            OkHttpHelper.getInstance().syncGet(config.getWebUrl() + "/app-api/media/upgrade-device-task/get-upgrade-patch", null, new SimpleCallBack<AppGetUpgradePatchVO>() {
                @Override
                public void onSuccess(Request request, Response response, AppGetUpgradePatchVO updateApkVo, String msg, String md5) {
                    if (updateApkVo != null) {
                        PlayerLogWriter.getLogWriter().runLog("获取升级包路径......" + updateApkVo.getPath());
                        player = PlayerUpdateTaskModel.toPlayerUpdateTaskModel(updateApkVo);
                    }
                }
            });

            if (player == null) {
                super.output(tag + "no update task");
                super.output(tag + ":update apk " + result);
                super.result(this, result);
                return result;
            } else {
                // A new task id means the counts for any earlier task are dropped.
                if (tryTimes.get(player.getUpgradeDeviceTaskId().toString()) == null) {
                    tryTimes.clear();
                }
            }

            // The three maps differ only in status: "1" is sent before the download, and the maps
            // named for success ("2") and failure ("3") are sent depending on the outcome.
            Map<String, String> params = new HashMap<>();
            params.put("deviceCode", deviceId);
            params.put("status", "1");
            params.put("upgradeDeviceTaskId", player.getUpgradeDeviceTaskId().toString());

            Map<String, String> paramsSuccess = new HashMap<>();
            paramsSuccess.put("deviceCode", deviceId);
            paramsSuccess.put("status", "2");
            paramsSuccess.put("upgradeDeviceTaskId", player.getUpgradeDeviceTaskId().toString());

            Map<String, String> paramsFail = new HashMap<>();
            paramsFail.put("deviceCode", deviceId);
            paramsFail.put("status", "3");
            paramsFail.put("upgradeDeviceTaskId", player.getUpgradeDeviceTaskId().toString());

            String url = config.getWebUrl() + "/app-api/media/upgrade-device-task/update-task-status";

            updateUpgradeStatus(url, params);

            String apkUrl = player.getPath();
            super.output(tag + "下载地址url " + apkUrl);

            // The download goes to the work directory's temp/app folder under the file name the
            // server supplies, so that name decides the routing further down.
            String apkDirPath = configurationManager.getWorkDirectory() + "/temp/app";
            String apkPath = apkDirPath + "/" + player.getPackageName();
            // Empty when external storage is not mounted, which turns off the external copy below.
            String innerPath = getStorageDirectory(context);

            // 外置存储卡的APK是否需要拷贝
            boolean isInnerPathChecked = false;
            if (!TextUtils.isEmpty(innerPath)) {
                isInnerPathChecked = true;
            }
            String innerApkDirPath = innerPath + "/temp/app";
            String innerApkPath = innerApkDirPath + "/" + player.getPackageName();
            // Rejects server file names that resolve outside their folder. For example, with
            // folder /w/temp/app, the name "../x.apk" canonicalises to /w/temp/x.apk, which fails
            // the prefix check, so the task is reported as failed and nothing is downloaded.
            if (!isInsideDirectory(new File(apkDirPath), new File(apkPath))
                    || !isInsideDirectory(new File(innerApkDirPath), new File(innerApkPath))) {
                super.output(tag + "安装包名称无效 " + player.getPackageName());
                updateUpgradeStatus(url, paramsFail);
                result = false;
                super.result(this, result);
                return result;
            }
            File aFile = new File(apkDirPath);

            // 清理目录中旧的安装包
            clearUsedApk(aFile, apkPath);

            HttpDownload download = new HttpDownload(config.getWebUrl(), null, null);
            // Only return code 1 counts as success, and the file must also exist afterwards.
            int code = download.downloadFile(apkUrl, apkPath);
            boolean downloadSuccess = false;
            downloadSuccess = code == 1 ? true : false;
            File file = new File(apkPath);
            if (downloadSuccess && file.exists()) {
                result = true;
            } else {
                result = false;
            }

            if (result) {
                String installPath = "";
                boolean needChange;
                File innerAFile = new File(innerApkPath);
                // When external storage is available and its copy differs from the fresh download,
                // the external folder is emptied and the file copied there. If the copy fails,
                // installation falls back to the work-directory file.
                if (isInnerPathChecked && !isTheOneApk(file, innerAFile)) {
                    File innerDir = new File(innerApkDirPath);
                    if (innerDir != null && innerDir.exists() && innerDir.isDirectory()) {
                        clearUsedApk(innerDir, null);
                    }

                    needChange = copyFile(apkPath, innerApkPath);
                    if (needChange) {
                        installPath = innerApkPath;
                    } else {
                        installPath = apkPath;
                    }
                } else if (isTheOneApk(file, innerAFile)) {
                    installPath = innerApkPath;
                } else {
                    installPath = apkPath;
                }

                // Routing is by exact file name in this order: OTA, fonts, TTS, otherwise APK. The
                // success status is sent before the installer runs, so the server sees it even
                // when the installer then returns false.
                if (!TextUtils.isEmpty(installPath) && isIncludeFileNameInNames(new File(installPath), FIRMWARE_OTA_NAME)) {
                    updateUpgradeStatus(url, paramsSuccess);
                    output("开始调用receiver进行安装OTA：" + installPath);

                    boolean isOtaSuccess = SystemService.install_OTA(context, installPath);
                    result = isOtaSuccess;
                } else if (!TextUtils.isEmpty(installPath) && isIncludeFileNameInNames(new File(installPath), FONT_NAME)) {
                    updateUpgradeStatus(url, paramsSuccess);
                    output("开始安装字体库：" + installPath);

                    boolean isFont = FontHelper.installFonts(installPath);
                    result = isFont;
                } else if (!TextUtils.isEmpty(installPath) && isIncludeFileNameInNames(new File(installPath), TTS_AUDIO_FILES)) {
                    updateUpgradeStatus(url, paramsSuccess);
                    output("开始导入tts音频文件：" + installPath);

                    boolean isTTS = PreDownloadTaskManager.getInstance().importStaticText(installPath);
                    result = isTTS;
                } else {
                    // If the APK cannot be read, the file is still passed to the system installer
                    // with an empty package name.
                    Map<String, Object> map = ApkInfoUtil.readAPK(installPath);
                    if (map != null) {
                        // A missing or non-numeric version code ends as 0. For example, "abc"
                        // fails parseInt and vcode keeps its initial 0.
                        String versionCode = map.get("versionCode") != null ? map.get("versionCode").toString() : null;
                        if (TextUtils.isEmpty(versionCode)) {
                            versionCode = "0";
                        } else {
                            versionCode = versionCode.toLowerCase();
                        }
                        int vcode = 0;
                        try {
                            vcode = Integer.parseInt(versionCode);
                        } catch (Exception e) {

                        }

                        String versionName = map.get("versionName").toString();
                        if (versionName == null) {
                            versionName = "";
                        }
                        String packageName = map.get("package").toString();
                        if (packageName == null) {
                            packageName = "";
                        }

                        // Packages whose name contains the plugin prefix are loaded in-process
                        // through the plugin path rather than installed.
                        boolean pluginApk = packageName.contains("cn.renleno.plugin.");
                        if (!pluginApk) {
                            // 不是插件
                            if (PlayerCode.isRtcTerminal(configurationManager.getCode()) && !CallState.isIdleState()) {
                                final Context context1 = context;
                                result = false;
                                UpdateApkHandler.isNotIdle = true;
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context1, "设备繁忙,延迟升级", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else if (packageName.contains("cn.renleno.receiver")) {
                                // The receiver update is refused if checkReceiverReportError finds
                                // a naming mismatch or any board vetoes it. After a successful
                                // start, player info is reported again 20 seconds later through
                                // the REPORT_PLAYER_INFO handler.
                                boolean isError = checkReceiverReportError(context, versionName);
                                if (isError) {
                                    reportError(context, url, paramsFail);
                                } else {
                                    startInstallApk(context, url, paramsSuccess, installPath, packageName, apkUrl);
                                    if (mHandler != null) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
                                            }
                                        }, 20000);
                                    }
                                }
                            } else if (packageName.contains("cn.renleno.www.player")) {
                                // Player self-update, guarded by the same version-name family
                                // check as the receiver.
                                boolean isError = checkPlayerReportError(context, versionName);
                                if (isError) {
                                    reportError(context, url, paramsFail);
                                } else {
                                    // If the home-package lookup throws, defaultPackageName stays
                                    // null. That counts as "not the player" below, so the install
                                    // goes ahead.
                                    String defaultPackageName = null;
                                    try {
                                        defaultPackageName = PackageUtil.getHomePackage(context);
                                    } catch (Exception e) {
                                    }
                                    // On this board class, only builds whose version name contains
                                    // "tvplayer" (any case) are installed.
                                    if (BaseBoard.isBoardWithReceiver(MeiYiQuacoreT3P3Board.class)) {
                                        if (StringUtil.containsIgnoreCase(versionName, "tvplayer")) {
                                            startInstallApk(context, url, paramsSuccess, installPath, packageName, apkUrl);
                                        } else {
                                            reportError(context, url, paramsFail);
                                        }
                                    } else {
                                        // Elsewhere the install proceeds unless the player is the
                                        // current home app and the version name lacks "tvplayer".
                                        if (!"cn.renleno.www.player".equals(defaultPackageName) || StringUtil.containsIgnoreCase(versionName, "tvplayer")) {
                                            startInstallApk(context, url, paramsSuccess, installPath, packageName, apkUrl);
                                        } else {
                                            reportError(context, url, paramsFail);
                                        }
                                    }
                                }
                            } else {
                                startInstallApk(context, url, paramsSuccess, installPath, packageName, apkUrl);
                            }
                        } else {
                            // 插件安装
                            updateUpgradeStatus(url, paramsSuccess);

                            ConfigurationManager configUtils = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                            String dirName = configUtils.getPluginWorkDirectory();
                            Log.w(tag, packageName);

                            String name = "";
                            if (!TextUtils.isEmpty(installPath)) {
                                //配置动态文件路径及名称
                                name = "/" + apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                            }
                            String targetPluginApkFilePath = dirName + name;
                            // Runs before the copy: it records the new file name for this package
                            // and removes the previous plugin file and its dex.
                            clearUsedPluginApk(context, new File(dirName), targetPluginApkFilePath, packageName);

                            boolean isCopySuccess = isInsideDirectory(new File(dirName), new File(targetPluginApkFilePath))
                                    && copyFile(installPath, targetPluginApkFilePath);
                            if (isCopySuccess) {
                                if (playerWindow != null) {
                                    playerWindow.showMessage(R.string.plugin_load);
                                }
                                // PackageInfo is filled by hand from the APK metadata because
                                // moveSoFile takes one.
                                PackageInfo packageInfo = new PackageInfo();
                                packageInfo.versionCode = vcode;
                                packageInfo.versionName = versionName;
                                packageInfo.packageName = packageName;

                                // The loader's answer is compared against "fail", "exception" and
                                // "success". Any other value gets no message, reboot or plugin
                                // recheck.
                                String loadResult = VirtualApkManager.getInstance(context).loadPlugin(targetPluginApkFilePath, packageName, ".StartPluginReceiver");
                                VirtualApkManager.getInstance(context).moveSoFile(targetPluginApkFilePath, packageInfo);

                                ApkInfoModel apkInfoModel = new ApkInfoModel("", packageName, versionName, vcode);

                                PluginInfoTable.getInstance(context).insertPluginInfo(apkInfoModel);
                                // Fixed three-second pause after recording the plugin, before
                                // acting on the load result.
                                try {
                                    Thread.sleep(3000);
                                } catch (Exception e) {

                                }
                                // A "fail" result shows a restart notice, waits three seconds and
                                // reboots the device.
                                if ("fail".equals(loadResult)) {
                                    if (playerWindow != null) {
                                        playerWindow.showMessage(R.string.ready_to_restart);
                                    }
                                    Thread.sleep(3000);
                                    SystemService.reboot(context);
                                } else if ("exception".equals(loadResult)) {
                                    if (playerWindow != null) {
                                        playerWindow.showMessage(R.string.plugin_load_fail);
                                    }
                                    super.output(tag + "插件加载失败 " + installPath);
                                    reportError(context, url, paramsFail);
                                    Thread.sleep(3000);
                                    if (playerWindow != null) {
                                        playerWindow.cancelMessage(R.string.plugin_load_fail);
                                    }
                                    if (playerWindow != null) {
                                        playerWindow.checkPlugins();
                                    }
                                } else if ("success".equals(loadResult)) {
                                    if (playerWindow != null) {
                                        playerWindow.showMessage(R.string.plugin_load_success);
                                    }
                                    Thread.sleep(3000);
                                    if (playerWindow != null) {
                                        playerWindow.cancelMessage(R.string.plugin_load_success);
                                    }
                                    if (playerWindow != null) {
                                        playerWindow.checkPlugins();
                                    }
                                }
                            } else {
                                super.output(tag + "插件加载失败 " + installPath);
                                reportError(context, url, paramsFail);
                            }
                        }
                    } else {
                        startInstallApk(context, url, paramsSuccess, installPath, "", apkUrl);
                    }
                }
            } else if (player != null) {
                // Download failure retry: failures one to four store counts 1 to 4 and re-queue
                // this action through UPDATE_APK. The fifth failure sees 4 > 3 and sends the
                // failure status instead.
                Integer times = tryTimes.get(player.getUpgradeDeviceTaskId().toString());
                if (times == null) {
                    times = 0;
                }
                if (times > 3) {
                    updateUpgradeStatus(url, paramsFail);
                } else {
                    times++;
                    tryTimes.put(player.getUpgradeDeviceTaskId().toString(), times);
                    ActionManager.instance().getHandler(ActionManager.UPDATE_APK).handle(true, null);
                }
            } else {
                updateUpgradeStatus(url, paramsFail);
            }
            super.output(tag + ":update apk " + result);
        } catch (InterruptedException ex) {
            throw ex;
        } catch (Exception ex) {
            super.output("Exception in " + tag + ":" + ex.toString());
            result = false;
            PlayerLogWriter.getLogWriter().log(ex);
        }

        super.result(this, result);
        return result;
    }

    /**
     * Returns true when the installed receiver's version name contains both "receiver" and
     * "android" but the new one doesn't. For example, local "receiver-android-1.2" against new
     * "receiver-1.3" gives true. Otherwise each board listed in BaseBoard.BOARDS can still veto
     * the version name.
     */
    private boolean checkReceiverReportError(Context context, String versionName) {
        String localReceiverVersionName = SystemService.getAppVersionName(context, "cn.renleno.receiver");
        if (localReceiverVersionName == null) {
            localReceiverVersionName = "";
        }
        if (StringUtil.containsAll(localReceiverVersionName, new String[]{"receiver", "android"}) && !StringUtil.containsAll(versionName, new String[]{"receiver", "android"})) {
            return true;
        }
        for (String board : BaseBoard.BOARDS) {
            if (BaseBoard.getInstance(board).checkReceiverReportError(versionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same family rule as for the receiver: a locally installed name containing "player" and
     * "android" requires the new name to contain both too. A player that isn't installed is read
     * as "", which never blocks.
     */
    private boolean checkPlayerReportError(Context context, String versionName) {
        String localVersionName = SystemService.getAppVersionName(context, "cn.renleno.www.player");
        if (localVersionName == null) {
            localVersionName = "";
        }
        return StringUtil.containsAll(localVersionName, new String[]{"player", "android"}) && !StringUtil.containsAll(versionName, new String[]{"player", "android"});
    }

    /**
     * Sends the given status first. On the one board class it hands the path to the player window
     * instead of installing. Otherwise it marks receiver installs in the configuration before
     * calling the system installer.
     */
    private void startInstallApk(final Context context, String url, Map<String, String> params, String path, final String packageName, final String apkUrl) {
        updateUpgradeStatus(url, params);
        if (BaseBoard.isBoardWithReceiver(HaoRanC138Board.class)) {
            if (playerWindow != null) {
                playerWindow.setUpgrade(path);
            }
        } else {
            if (TextUtils.equals(packageName, "cn.renleno.receiver")) {
                configurationManager.setIsInstallingReceiverByPlayer(true);
            }
            SystemService.installApk(context, path, apkUrl, packageName);
        }
    }

    /**
     * Sends the failure status, logs the mismatch and posts a toast on the UI handler.
     */
    private void reportError(final Context context, String url, Map<String, String> params) {
        updateUpgradeStatus(url, params);
        System.out.println("=====apk 不匹配=====");
        super.output("=====apk 不匹配=====");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "=====apk 不匹配=====", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The remaining overrides make the framework drop this action whenever doWork or prepare
     * fails; prepare itself always succeeds.
     */
    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    /**
     * Gives this app's data folder on primary external storage when it is mounted, otherwise an
     * empty string.
     */
    private String getStorageDirectory(Context context) {
        String storagePath = "";

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            /* 获得外置存储卡路径 */
            storagePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.renleno.www.player/files";
        }

        return storagePath;
    }

    /**
     * 检查本地的APK和外置存储卡的APK是否的同一个APK
     *
     * @param localFile    本地的APK
     * @param internalFile 外置存储卡的APK
     * @return true 是同一个APK
     */
    private boolean isTheOneApk(File localFile, File internalFile) {
        boolean result = false;
        if (localFile.exists()) {
            if (internalFile.exists()) {
                long localModified = localFile.lastModified();
                long localLength = localFile.length();
                String localName = localFile.getName();

                long internalModified = internalFile.lastModified();
                long internalLength = internalFile.length();
                String internalName = internalFile.getName();

                if ((localModified == internalModified) && (localLength == internalLength) && localName.equalsIgnoreCase(internalName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public boolean copyFile(String oldPath, String newPath) {
        boolean isSuccess = false;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            File parentFile = newfile.getParentFile();
            if (!parentFile.exists()) {
                boolean success = parentFile.mkdirs();
                if (!success) {
                    return isSuccess;
                }
            }
            if (oldfile.exists()) {
                // 读入原文件
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024 * 10];
                int end;
                while ((end = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, end);              // 写入到输出流
                }
                fs.flush();
                isSuccess = true;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }

        return isSuccess;
    }

    /**
     * 取得一个文件夹下面的全部安装包、固件和字体文件
     */
    private void getAllFiles(File dir, ArrayList<String> filepaths) {
        // 文件夹不存在或不可写时直接返回
        if (!dir.exists() || !dir.canWrite()) {
            return;
        }

        File files[] = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isDirectory()) {
                getAllFiles(file, filepaths);
            } else if (file.isFile()) {
                String fileName = file.getName();
                int len = fileName.length();
                if (len > 4 && fileName.substring(len - 4, len).toLowerCase().equals(".apk")) {
                    filepaths.add(file.getAbsolutePath());
                } else if(isIncludeFileNameInNames(file, FIRMWARE_OTA_NAME)){
                    filepaths.add(file.getAbsolutePath());
                } else if(isIncludeFileNameInNames(file, FONT_NAME)) {
                    filepaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 清理候选的过期APK
     */
    private void clearUsedApk(File dir, String apkFile) {
        ArrayList<String> filepaths = new ArrayList<>();
        ArrayList<String> keptfiles = new ArrayList<>();

        // 待留下的文件
        if (!TextUtils.isEmpty(apkFile)) {
            keptfiles.add(apkFile);
            keptfiles.add(apkFile + ".tmp");
        }

        // 收集目录下的全部文件
        getAllFiles(dir, filepaths);

        // 从列表中去掉待留下的文件
        for (String filepath : keptfiles) {
            // Removes every occurrence, in case the walk reported the same path more than once.
            while (filepaths.contains(filepath)) {
                filepaths.remove(filepath);
            }
        }

        // 进行删除
        for (String filepath : filepaths) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Looks up the file name stored for this package, stores the new name, and deletes every other
     * collected file whose path contains the old name, together with its dex. For example, with
     * old "p1.apk" and new "p2.apk", plugins/p1.apk and app_dex/p1.dex are removed.
     */
    private void clearUsedPluginApk(Context context, File dir, String apkPluginFile, String packageName) {
        try {
            ArrayList<String> filepaths = new ArrayList<>();
            ArrayList<String> keptfiles = new ArrayList<>();

            if (!TextUtils.isEmpty(apkPluginFile)) {
                getAllFiles(dir, filepaths);

                String oldPath = PluginApkPreferences.loadPluginApk(context, packageName);
                // Only the bare file name is stored, which is why files are matched with contains
                // rather than equals.
                String newPath = apkPluginFile.substring(apkPluginFile.lastIndexOf("/") + 1);
                PluginApkPreferences.savePluginApk(context, packageName, newPath);

                for (String filepath : filepaths) {
                    if (apkPluginFile.equals(filepath)) {
                        continue;
                    } else {
                        if (!TextUtils.isEmpty(oldPath) && filepath.contains(oldPath)) {
                            keptfiles.add(filepath);
                        }
                    }
                }

                for (String filepath : keptfiles) {
                    try {
                        // The dex name is the file name without its last extension, looked up in
                        // app_dex next to the app's cache folder.
                        String dexPKGName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));
                        if (!TextUtils.isEmpty(dexPKGName)) {
                            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                            File fileFromDir = application.getContext().getCacheDir().getParentFile();
                            String pluginDexPath = fileFromDir.getAbsolutePath() + "/app_dex/" + dexPKGName + ".dex";
                            if (!TextUtils.isEmpty(pluginDexPath)) {
                                File oldDexFile = new File(pluginDexPath);
                                oldDexFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    File file = new File(filepath);
                    if (file.exists()) {
                        boolean result = file.delete();
                        System.out.println(result);
                    }
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved before the check. The trailing
     * separator stops /a/app from accepting /a/apple/x, and it also means the folder itself is
     * never counted as inside.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Exact file name match ignoring case; an empty name never matches.
     */
    private boolean isIncludeFileNameInNames(File file, String[] names){
        String fileName = file.getName();
        if(!TextUtils.isEmpty(fileName)){
            for(String name :names){
                if(name.equalsIgnoreCase(fileName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronous PUT built from the map's device code, status and task id. The response is only
     * printed, so a failed report does not change the action's result.
     */
    private void updateUpgradeStatus(String url, Map<String, String> params) {
        OkHttpHelper.getInstance().syncPut(url, new UpdateApkVo(params.get("deviceCode"), params.get("status"), params.get("upgradeDeviceTaskId")), new SimpleCallBack<String>() {
            @Override
            public void onSuccess(Request request, Response response, String responseJSON, String msg, String md5) {
                System.out.println(responseJSON);
            }
        });
    }
}
