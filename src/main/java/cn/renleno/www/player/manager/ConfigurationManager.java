/*
 * Keeps the player's settings in the single private SharedPreferences file named by
 * PREFERENCES_NAME, and caches several of them in fields. Most cached getters read the file only
 * while their field still holds its empty or default marker, and most setters skip the write when
 * the value is unchanged; each write is committed synchronously. Methods without a Context
 * parameter take one from the ApplicationStateManager held by ManagerProvider, which initialize
 * fills in, so initialize must run before them. Secret keys are also kept per server address as a
 * JSON list of one-entry maps, with the newest entry first.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.renleno.www.models.avc.sos.SosButtonModel;
import cn.renleno.www.models.avc.sos.SosButtonStyle;
import cn.renleno.www.models.avc.sos.SosCallModel;
import cn.renleno.www.player.applicaton.CrashExceptionModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.rtc.model.ProxyTime;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.NetworkUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.preferences.tool.SharedPreferencesHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bradarex.apprtc.CameraCorrectionParameter;

/**
 * Almost every instance method that touches a cached field is synchronized on this object, so a
 * field and its stored copy change together; the static getters take no lock and read the file
 * directly.
 */
public class ConfigurationManager extends Manager {

    /**
     * Every read and write in this class goes to this one file, so each key declared below must be
     * unique within it; renaming a key leaves the values already saved under the old name unread.
     */
    public static final String PREFERENCES_NAME = "player";

    /**
     * The leading space is part of the stored key, so values already saved can only be found by
     * this exact string.
     */
    private static final String DOWNLOADTIME_KEY = " downloadtime";
    private static final String CODE_KEY = "code";
    private static final String ISSETPASSWORD = "issetpassword";
    private static final String CURRENT_VOLUME = "currentvolume";
    public static final String SERVER_IP = "server_ip";
    private static final String REMARK_KEY = "remark";
    private static final String SERVER_PORT = "server_port";
    private static final String WEB_PORT = "web_port";
    private static final String PLAYER_REMOTE_NAME = "player_remote_name";
    private static final String PLAYER_LOCAL_NAME = "player_local_name";
    private static final String PLAYER_MOUNT = "mount";
    /**
     * Appended to the rootPath argument of initialize, and used only on API levels below 19.
     */
    public static final String WORK_DIRECTORY_NAME = "/Android/data/cn.renleno.www.player/files";
    private static final String DEBUG_KEY = "remotedebug";
    private static final String ISSINGLEVERSION = "issingleversion";
    private static final String PASSWORDSTRING = "passwordstring";
    private static final String SOUND_VOLUME = "sound_volume";
    private static final String PLAYER_MAX_VOLUME = "player_max_volume";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_WS_URL = "deviceWsUrl";
    public static final String IS_INSTALLING_RECEIVER_BY_PLAYER = "is_installing_receiver_by_player";
    private static final String PERMISSION_GRANTED = "PermissionGranted";

    public static final String CAMERA_DEGREE = "cameraDegree";
    private static final String CAMERA_MIRROR = "cameraMirror";
    private static final String PLAYER_CAMERA_SET = "player_camera_set";


    /**
     * Empty means not yet resolved; getMount rereads the file on every call until a non-empty path
     * is loaded or set.
     */
    private String mount = "";

    private String serverIp = "";

    /**
     * Set only by initialize and setServerPort; getServerPort returns this field without reading
     * the file, so it yields 6100 until one of them has run.
     */
    private int serverPort = 6100;

    /**
     * 3000 doubles as the "not loaded" marker, so getWebPort rereads the file on each call while
     * the field holds 3000, including when 3000 is the stored value.
     */
    private int webPort = 3000;

    private String playerRemoteName = "";

    private String playerLocalName = "";

    private String downloadtime = "";

    private String code = "";

    private String remotedebug = "";

    /**
     * Guards the bulk load in initialize so it runs once per instance; later calls only redo the
     * work-directory setup.
     */
    private boolean preferencesRead = false;

    private static final String TAG = ConfigurationManager.class.getSimpleName();

    private String passwordString = "";

    private String maxVolume = "";


    /**
     * Null until getCameraPara loads it or setCameraPara replaces it; after that getCameraPara
     * returns this object without reading the file.
     */
    private CameraCorrectionParameter cameraCorrectionParameter;

    /**
     * Held only in memory and never written to the file, so every new instance starts again from
     * this initial value.
     */
    private String webViewKernel = "系统内核";
    private static final String LATEST_LOCAL_IP = "latest_local_ip";
    /**
     * Loaded lazily by getLocalIpAddress; once non-empty it is never reread, so later changes to
     * the stored key are not seen by this instance.
     */
    private String latestLocalIpAddress;//每次以太网的ip,都存储在这里,以供查询
    private final static String VOLUME_MODE = "volumeMode";
    public final static int AUTOMATIC_VOLUME_MODE = 1; //自动调节音量大小
    public final static int LIMIT_VOLUME_MODE = 0; //限定音量，手动调节
    /**
     * Mirrors the VOLUME_MODE key, but getVolumeMode overwrites it from the file on every call, so
     * the field is only current right after a get or set.
     */
    private int volumeMode = 0;


    public synchronized String getRemoteDebug() {
        // An empty field means "not loaded", so when the stored value is also empty the file is
        // read again on every call.
        if (remotedebug.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            remotedebug = settings.getString(DEBUG_KEY, "");
        }
        return remotedebug;
    }

    /**
     * Null and empty input are ignored, so the stored value can't be cleared through this method;
     * an unchanged value skips the commit.
     */
    public synchronized void setRemoteDebug(String ip) {
        if (ip == null) {
            return;
        }
        if (ip.equals("") || remotedebug.equals(ip)) {
            return;
        }
        remotedebug = ip;
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        // commit writes synchronously and returns only after the value has reached disk, so a
        // reader right after this call sees the new value.
        settings.edit().putString(DEBUG_KEY, ip).commit();
    }

    /**
     * 获取server IP
     */
    public synchronized String getServerIp() {
        // Loads lazily; the fallback here must stay in step with the one in initialize so both
        // paths give the same address when nothing is stored.
        if (serverIp.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(PREFERENCES_NAME,
                    0);

            serverIp = settings.getString(SERVER_IP, "192.168.1.10");
        }

        return serverIp;
    }

    /**
     * Rejects null, empty and unchanged input; the field is updated before the write, so getWebUrl
     * and getServerIpPort see the new address at once.
     */
    public synchronized void setServerIp(String ip) {
        if (ip == null) {
            return;
        }

        if (ip.equals("")) {
            return;
        }
        if (serverIp.equals(ip)) {
            return;
        }

        serverIp = ip;
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        SharedPreferences.Editor myEditor = settings.edit();
        myEditor.putString(SERVER_IP, ip);
        myEditor.commit();

    }

    public synchronized int getServerPort() {
        return serverPort;
    }

    public synchronized int getWebPort() {
        // A field still at 3000 may mean "never loaded", so the stored port is fetched, falling
        // back to 3000 when none was saved.
        if (webPort == 3000) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(PREFERENCES_NAME,
                    0);

            webPort = settings.getInt(WEB_PORT, 3000);
        }

        return webPort;
    }

    /**
     * Writes only when the port differs from the field; the field changes first, so getWebUrl
     * reflects the new port before the commit finishes.
     */
    public synchronized void setWebPort(int port) {
        if (webPort != port) {
            webPort = port;

            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            SharedPreferences.Editor myEditor = settings.edit();

            myEditor.putInt(WEB_PORT, webPort);
            myEditor.commit();

        }
    }

    public String getWebUrl() {
        return "http://" + serverIp + ":" + webPort;
    }

    /**
     * Same host and web port without a scheme, for example "host:8080"; the secret-key methods use
     * this string as their map key, so changing the IP or web port changes which stored entry they
     * match.
     */
    public String getServerIpPort() {
        return serverIp + ":" + webPort;
    }

    /**
     * The angle and the mirror flag go to the file in two separate commits; the cached parameter
     * is then replaced, so getCameraPara returns the new values without reading the file.
     */
    public synchronized void setCameraPara(int degree, boolean isMirror) {
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider.
                getManager(ManagerProvider.APPMANAGER);
        Context MyContext = playerManager.getContext();

        SharedPreferences settings = MyContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(CAMERA_DEGREE, degree).commit();
        settings.edit().putBoolean(CAMERA_MIRROR, isMirror).commit();
        cameraCorrectionParameter = new CameraCorrectionParameter(degree, isMirror);
    }


    /**
     * When nothing was cached or saved, the result is a parameter with 0 degrees and no mirroring.
     */
    public synchronized CameraCorrectionParameter getCameraPara() {
        if (cameraCorrectionParameter == null) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider.
                    getManager(ManagerProvider.APPMANAGER);
            Context MyContext = playerManager.getContext();

            SharedPreferences settings = MyContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            int degree = settings.getInt(CAMERA_DEGREE, 0);
            boolean isMirror = settings.getBoolean(CAMERA_MIRROR, false);

            cameraCorrectionParameter = new CameraCorrectionParameter(degree, isMirror);
        }

        return cameraCorrectionParameter;
    }

    public synchronized String getPlayerRemoteName() {
        // Empty means not loaded, so the file is read each call until a non-empty name is stored.
        if (playerRemoteName.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            playerRemoteName = settings.getString(PLAYER_REMOTE_NAME, "");
        }
        return playerRemoteName;
    }

    /**
     * Uses the caller's Context rather than the one in ApplicationStateManager, and skips the
     * write when the name is unchanged.
     */
    public synchronized void setPlayerRemoteName(String pName, Context context) {
        if (this.playerRemoteName.equals(pName)) {
            return;
        }

        this.playerRemoteName = pName;
        //需要同步调用
        SharedPreferences settings = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(PLAYER_REMOTE_NAME, pName).commit();
    }

    public synchronized String getPlayerLocalName() {
        if (playerLocalName.equals("")) {

            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            playerLocalName = settings.getString(PLAYER_LOCAL_NAME, "");
        }
        return playerLocalName;
    }

    /**
     * With a null context only the in-memory name changes and nothing is written, so the next
     * instance would load the old stored name.
     */
    public synchronized void setPlayerLocalName(String pName, Context context) {
        if (this.playerLocalName.equals(pName)) {
            return;
        }
        this.playerLocalName = pName;
        if (context != null) {

            SharedPreferences settings = context
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            settings.edit().putString(PLAYER_LOCAL_NAME, pName).commit();
        }

    }

    /**
     * The work directory and the mount are the same path; initialize sets both through setMount.
     */
    public synchronized String getWorkDirectory() {
        return getMount();
    }

    /**
     * If ApplicationStateManager has no Context yet, the file is skipped and the empty string is
     * returned, which callers such as getPluginWorkDirectory then build on.
     */
    public synchronized String getMount() {
        if (mount.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);


            Context MyContext = playerManager.getContext();
            if (MyContext != null) {

                SharedPreferences settings = MyContext.getSharedPreferences(PREFERENCES_NAME,
                        0);
                mount = settings.getString(PLAYER_MOUNT, "");

            }

        }
        return mount;
    }

    /**
     * Changes memory only; saveMount must follow for the path to survive a restart, which is the
     * order initialize uses.
     */
    public void setMount(String mPath) {
        mount = mPath;

    }

    /**
     * Writes whatever mount currently holds, so call it after setMount.
     */
    public void saveMount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        settings.edit().putString(PLAYER_MOUNT, mount).commit();
    }

    /**
     * The first call stores the Context in ApplicationStateManager, which every context-less
     * method here needs, and loads the cached fields; each call then resolves and creates the work
     * directory. It returns true only when that directory exists, or when it was just created and
     * is writable; mount is updated even when false is returned.
     */
    public synchronized boolean initialize(Context context, String rootPath) {
        if (!preferencesRead) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            // Must happen before anything below reads ApplicationStateManager's Context, because
            // the lazy getters take it from there.
            playerManager.setContext(context);
            Context MyContext = context;
            SharedPreferences settings = MyContext
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

            serverIp = settings.getString(SERVER_IP, "192.168.1.10");
            serverPort = settings.getInt(SERVER_PORT, 6100);
            playerRemoteName = settings.getString(PLAYER_REMOTE_NAME, "");
            playerLocalName = settings.getString(PLAYER_LOCAL_NAME, "");
            remotedebug = settings.getString(DEBUG_KEY, "");
            preferencesRead = true;
        }

        String mPath = null;
        // From API 19 the app-specific external files directory is used; getExternalFilesDir
        // returns null when shared storage is unavailable, which leads to a false result below.
        if (Build.VERSION.SDK_INT >= 19){
            File externalFilesDir = context.getExternalFilesDir(null);
            mPath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null;
        }else {
            /**************************************以下针对android低版本***************************************/
            mPath = rootPath + WORK_DIRECTORY_NAME;
        }
        // A null path comes only from the API 19+ branch with no external storage; the older
        // branch always yields a non-null string.
        if (mPath != null) {
            if (TextUtils.isEmpty(mPath)) {
                return false;
            }
            setMount(mPath);

            // getWorkDirectory returns the mount just set, which is non-empty here, so no file
            // read happens.
            File dir = new File(getWorkDirectory());
            // An existing directory is accepted without a write check, while a newly created one
            // must also pass canWrite before the path is saved.
            if (dir.exists() && dir.isDirectory()) {
                saveMount(context);
                return true;
            } else {
                // mkdirs returns false when the directory could not be created, and also when it
                // already existed, though that case was handled above.
                if (dir.mkdirs()) {
                    if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
                        saveMount(context);
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }

            }

        } else
            return false;
    }

    /**
     * Updates the field and commits the new value, so the next getDownloadTime returns it without
     * reading the file.
     */
    public synchronized void setDownloadTime(String downloadTime) {
        if (this.downloadtime != downloadTime) {
            this.downloadtime = downloadTime;
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            SharedPreferences.Editor myEditor = settings.edit();

            myEditor.putString(DOWNLOADTIME_KEY, downloadTime);
            myEditor.commit();
        }
    }

    public synchronized String getDownloadTime() {
        // Empty means not loaded, so an empty stored value leads to a file read on every call.
        if (downloadtime.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            downloadtime = settings.getString(DOWNLOADTIME_KEY, "");
        }
        return this.downloadtime;
    }

    /**
     * Replaces the cached code and commits it, so getCode returns it afterwards without reading
     * the file.
     */
    public synchronized void setCode(String codeDes) {

        if (this.code != codeDes) {
            this.code = codeDes;

            ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManger.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            SharedPreferences.Editor myEditor = settings.edit();

            myEditor.putString(CODE_KEY, codeDes);
            myEditor.commit();
        }

    }


    public synchronized String getCode() {
        // Loads the stored code lazily, falling back to empty when none was saved.
        if (code.equals("")) {
            ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManger.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            code = settings.getString(CODE_KEY, "");
        }
        return code;
    }

    /**
     * No field caches this flag; each call reads the file and gives false when nothing was saved.
     */
    public synchronized boolean getIsSetPassword() {
        ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManger.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        return settings.getBoolean(ISSETPASSWORD, false);

    }

    public synchronized void setIsSetPassword(boolean isSetPassword) {
        ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManger.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        settings.edit().putBoolean(ISSETPASSWORD, isSetPassword).commit();

    }

    /**
     * Uses ApplicationStateManager's Context, while getCurrentVolume takes the caller's; both
     * reach the same file and key.
     */
    public synchronized void saveCurrentVolume(int currentValue) {
        ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManger.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        settings.edit().putInt(CURRENT_VOLUME, currentValue).commit();
    }


    /**
     * Returns -1 when no volume was saved, which callers can use to tell "never saved" from a real
     * level.
     */
    public synchronized int getCurrentVolume(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, 0);
        return settings.getInt(CURRENT_VOLUME, -1);
    }

    /**
     * Read from the file on every call; false when never set.
     */
    public synchronized boolean getSingleVersion() {
        ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManger.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        return settings.getBoolean(ISSINGLEVERSION, false);

    }

    public synchronized void setSingleVersion(boolean isSingleVersion) {
        ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManger.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        settings.edit().putBoolean(ISSINGLEVERSION, isSingleVersion).commit();

    }


    /**
     * Stored as a string with no parsing here; a null context updates only the in-memory copy.
     */
    public synchronized void setMaxVolume(String maxVolume, Context context) {
        if (this.maxVolume.equals(maxVolume)) {
            return;
        }

        this.maxVolume = maxVolume;
        if (context != null) {

            SharedPreferences settings = context.getSharedPreferences(
                    PREFERENCES_NAME, 0);

            settings.edit().putString(PLAYER_MAX_VOLUME, maxVolume).commit();
        }
    }


    public synchronized String getMaxVolume() {
        // Empty means not loaded, so an empty stored value is reread on every call.
        if ("".equals(this.maxVolume)) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            this.maxVolume = settings.getString(PLAYER_MAX_VOLUME, "");
        }
        return this.maxVolume;
    }

    /**
     * Any text that isn't an integer becomes 0, which is LIMIT_VOLUME_MODE: "1" gives
     * AUTOMATIC_VOLUME_MODE and "abc" gives 0; the write is skipped when the parsed value matches
     * the field.
     */
    public synchronized void setVolumeMode(String volumeMode1) {
        int tmp = 0;
        try {
            // Parse failures are swallowed on purpose so bad input falls back to the manual mode
            // rather than throwing.
            tmp = Integer.parseInt(volumeMode1);
        } catch (Exception ex) {
        }
        if (volumeMode != tmp) {
            volumeMode = tmp;
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);

            settings.edit().putInt(VOLUME_MODE, volumeMode).commit();
        }
    }


    /**
     * Always rereads the file and refreshes the field, so a value written to the key by another
     * path is picked up here.
     */
    public synchronized int getVolumeMode() {

        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        volumeMode = settings.getInt(VOLUME_MODE, 0);
        return volumeMode;
    }

    /**
     * Skips unchanged input; the string is stored as given, with no transformation in this class.
     */
    public synchronized void setPassword(String password) {
        if (this.passwordString.equals(password)) {
            return;
        }

        this.passwordString = password;

        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);

        settings.edit().putString(PASSWORDSTRING, password).commit();


    }

    public synchronized String getPassword() {
        // Loads lazily; an empty stored value means the file is read on each call.
        if (this.passwordString.equals("")) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            this.passwordString = settings.getString(PASSWORDSTRING, "");
        }
        return this.passwordString;
    }

    /**
     * Holds a JSON object that maps a program identifier to the time in epoch milliseconds when it
     * was played.
     */
    private static final String TVPLAYER_ALREADYPLAY_PROGRAM = "alreadyPlayProgram";

    /**
     * Returns the stored map with every entry whose time isn't today, as judged by
     * DateUtil.isToday, removed; for example an entry stamped yesterday is dropped. Returns null
     * when nothing is stored or the JSON can't be parsed. Pruned entries are not written back, so
     * callers must save through setTodayAlreadyPlayProgram to persist the trimmed map.
     */
    public synchronized LinkedHashMap<String, Long> getTodayAlreadyPlayProgram() {
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        Context context = playerManager.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String alreadyPlays = settings.getString(TVPLAYER_ALREADYPLAY_PROGRAM, "");

        LinkedHashMap<String, Long> alreadyPlayProgram = null;
        if (!TextUtils.isEmpty(alreadyPlays)) {
            try {
                // A LinkedHashMap keeps the stored order of entries, and the TypeToken tells Gson
                // the generic key and value types.
                alreadyPlayProgram = GSONHelper.getInstance().fromJson(alreadyPlays, new TypeToken<LinkedHashMap<String, Long>>() {
                }.getType());

                // Removal goes through the iterator so the map can shrink while it is being
                // walked.
                Iterator<Map.Entry<String, Long>> iterator=alreadyPlayProgram.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<String,Long> entry=iterator.next();
                    if(!DateUtil.isToday(new Date(entry.getValue())) ){
                        iterator.remove();
                    }
                }
            } catch (Exception ex) {
                PlayerLogWriter.getLogWriter().log(ex);
            }
        }
        return alreadyPlayProgram;
    }

    /**
     * Serializes the whole map and replaces the stored JSON; nothing is written while
     * ApplicationStateManager has no Context.
     */
    public synchronized void setTodayAlreadyPlayProgram(HashMap<String, Long> alreadyplay) {
        Gson gson = GSONHelper.getInstance();
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        Context context = playerManager.getContext();
        if (context != null) {

            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            settings.edit().putString(TVPLAYER_ALREADYPLAY_PROGRAM, gson.toJson(alreadyplay)).commit();
        }
    }

    private static final String ISTVMODULE = "istvmodule";

    /**
     * Defaults to true when the key was never set, but any exception, such as a missing Context
     * before initialize, is logged and gives false.
     */
    public synchronized boolean isTvModule() {
        try {
            ApplicationStateManager playerManger = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManger.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            return settings.getBoolean(ISTVMODULE, true);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
            return false;
        }
    }

    /**
     * Builds on getWorkDirectory, so while no mount is known the result is just "/pluginApp".
     */
    public String getPluginWorkDirectory() {

        String workDirectory = getWorkDirectory() + "/pluginApp";
        return workDirectory;
    }

    
    /**
     * Memory only; see the field note on webViewKernel.
     */
    public synchronized void setWebViewKernel(String kernelType) {
        webViewKernel = kernelType;
    }

    public synchronized String getWebViewKernel() {
        return webViewKernel;
    }

    /**
     * A null or empty set returns early, so the stored set can't be cleared through this method;
     * otherwise the whole stored set is replaced.
     */
    public synchronized void setCheckedCamera(Set<String> cameraId, Context context) {
        if (cameraId == null ||cameraId.isEmpty()) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCES_NAME, 0);

        if(cameraId!=null) {
            settings.edit().putStringSet(PLAYER_CAMERA_SET,cameraId).commit();
        }else{
            settings.edit().remove(PLAYER_CAMERA_SET);
        }
    }

    /**
     * Returns null when no set was ever saved; uses ApplicationStateManager's Context, so
     * initialize must have run.
     */
    public Set<String> getCheckedCamera() {
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        Set<String> data = settings.getStringSet(PLAYER_CAMERA_SET, null);
        return data;
    }

    public String getLocalIpAddress() {
        return getLocalIpAddress(true);
    }

    /**
     * The stored address is cached in latestLocalIpAddress, then it and the postFix flag are
     * passed to NetworkUtil, which produces the result.
     */
    public String getLocalIpAddress(boolean postFix) {
        if (TextUtils.isEmpty(latestLocalIpAddress)) {

            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);

            Context MyContext = playerManager.getContext();
            SharedPreferences settings = MyContext.getSharedPreferences(
                    PREFERENCES_NAME, 0);
            latestLocalIpAddress = settings.getString(LATEST_LOCAL_IP, "");
        }
        return NetworkUtil.getLocalIpAddress(latestLocalIpAddress, postFix);
    }

    public final static String APP_CRASH_EXCEPTION_KEY = "appCrashExceptionKey";

    /**
     * A null model is ignored; there is one slot, so each save overwrites the previous crash
     * record and only the latest is kept.
     */
    public void saveAppCrashException(Context context, CrashExceptionModel model) {
        if (model == null) {
            return;
        }

        String content = GSONHelper.getInstance().toJson(model);

        SharedPreferences txtPreferences = context.getSharedPreferences(
                PREFERENCES_NAME, 0);
        if (content != null) {
            txtPreferences.edit().putString(APP_CRASH_EXCEPTION_KEY, content).commit();
        }
    }


    /**
     * A null context falls back to ApplicationStateManager's, so this also works from code that
     * holds no Context after initialize has run.
     */
    public void clearAppCrashException(Context context) {
        if (context == null) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);
            context = playerManager.getContext();
        }

        SharedPreferences txtPreferences = context.getSharedPreferences(
                PREFERENCES_NAME, 0);

        txtPreferences.edit().remove(APP_CRASH_EXCEPTION_KEY).commit();
    }


    /**
     * Returns null when nothing was saved; a malformed stored string lets the Gson exception reach
     * the caller, since there is no catch here, unlike loadSosButtonConfig.
     */
    public CrashExceptionModel getAppCrashException(Context context) {
        if (context == null) {
            ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);
            context = playerManager.getContext();
        }


        SharedPreferences txtPreferences = context.getSharedPreferences(
                PREFERENCES_NAME, 0);

        String contentStr = txtPreferences.getString(APP_CRASH_EXCEPTION_KEY, null);

        CrashExceptionModel crashExceptionModel = null;
        if (!TextUtils.isEmpty(contentStr)) {

            crashExceptionModel = GSONHelper.getInstance().fromJson(contentStr, CrashExceptionModel.class);
        }

        return crashExceptionModel;
    }

    /**
     * A null or empty id removes the key, so getPlayerDeviceId then returns null rather than an
     * empty string.
     */
    public synchronized void setPlayerDeviceId(Context context,String playerDeviceId) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);

        if(!TextUtils.isEmpty(playerDeviceId)) {
            settings.edit().putString(DEVICE_ID, playerDeviceId).commit();
        }else{
            settings.edit().remove(DEVICE_ID).commit();
        }
    }

    /**
     * Static and unsynchronized, so it can be called without an instance; it gives null when no id
     * is stored.
     */
    public static String getPlayerDeviceId(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        String data = settings.getString(DEVICE_ID, null);
        return data;
    }

    private static final String SECRET_KEY = "secret_key";
    /**
     * Static, so the cached key is shared by every instance and survives until the process ends.
     */
    private static String mSecretKey;


    /**
     * Sets the shared cache and the stored value together; a null key stored through putString
     * removes the entry, and getSecretKey then finds nothing.
     */
    public synchronized void setSecretKey(Context context, String secretKey) {
        mSecretKey = secretKey;

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(SECRET_KEY, secretKey).commit();
    }

    /**
     * The cache is used only while it is non-empty; otherwise the file is read and its value, null
     * included, becomes the new cache.
     */
    public static String getSecretKey(Context context) {
        if (!StringUtil.isEmpty(mSecretKey)) {
            return mSecretKey;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        String data = settings.getString(SECRET_KEY, null);
        mSecretKey = data;
        return mSecretKey;
    }


    private static final String SECRET_KEY_MAP = "secret_key_map";

    //格式
//    [{"10.10.10.205:3000": "key0"},{"203.0.113.4:3000": "key1"},{"203.0.113.6:3000": "key3"}]
    public static String getSecretKeyMap(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String data = settings.getString(SECRET_KEY_MAP, null);
        return data;
    }

    /**
     * Replaces the stored JSON as given, with no parsing or check of the format shown above.
     */
    public void setSecretKeyMap0(Context context, String secretKey) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(SECRET_KEY_MAP, secretKey).commit();
    }

    /**
     * Stores secretKey under the current server address: any existing entry for getServerIpPort is
     * removed, and a new one-entry map is put at the front. For example, stored [{A:k0},{B:k1}]
     * with current address B and key k2 becomes [{B:k2},{A:k0}]. A stored value that isn't valid
     * JSON makes the Gson call throw, since nothing here catches it.
     */
    public void setSecretKeyMap(Context context, String secretKey) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String secretKeyMap = settings.getString(SECRET_KEY_MAP, "");
        ArrayList<Map<String, String>> keys = null;
        if (StringUtil.isNotEmpty(secretKeyMap)) {
            keys = GSONHelper.getInstance().fromJson(secretKeyMap, new TypeToken<ArrayList<Map<String, String>>>() {
            }.getType());

            int index = -1;
            for (int o = 0; o < keys.size(); o++) {
                Map<String, String> k = keys.get(o);
                Set<String> key = k.keySet();
                for (Iterator it = key.iterator(); it.hasNext(); ) {
                    String s = (String) it.next();
                    // index keeps the last matching position, so if the list somehow holds the
                    // same address twice only that last entry is removed.
                    if (StringUtil.equals(s, getServerIpPort())) {
                        index = o;
                    }
                }
            }
            if (index >= 0) {
                keys.remove(index);
            }

            Map<String, String> map = new HashMap<>();
            map.put(getServerIpPort(), secretKey);
            // Putting the new entry at position 0 keeps the most recently set key first in the
            // stored list.
            keys.add(0, map);
        } else {
            // With nothing stored, a fresh list is started that holds just the entry for the
            // current address.
            keys = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put(getServerIpPort(), secretKey);
            keys.add(0, map);
        }
        settings.edit().putString(SECRET_KEY_MAP, GSONHelper.getInstance().toJson(keys)).commit();
    }

    /**
     * 优先提取有当前connectedip保存的，提取后放在最前面，
     */
    public ArrayList<String> getSecretKeyArray(Context context) {
        // Flattens every stored key into one list: keys saved under the current getServerIpPort go
        // to the front, and all others follow in stored order. For example, [{A:k0},{B:k1},{C:k2}]
        // with current address C gives [k2,k0,k1]. Any exception is printed and whatever was
        // collected so far is returned, so the result is never null.
        ArrayList<String> foundKeys = new ArrayList<String>();
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String secretKeyMap = settings.getString(SECRET_KEY_MAP, "");

            if (StringUtil.isNotEmpty(secretKeyMap)) {
                ArrayList<Map<String, String>> keys = GSONHelper.getInstance().fromJson(secretKeyMap, new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType());

                for (int o = 0; o < keys.size(); o++) {
                    Map<String, String> k = keys.get(o);
                    Set<String> key = k.keySet();
                    for (Iterator it = key.iterator(); it.hasNext(); ) {
                        String s = (String) it.next();
                        if (StringUtil.equals(s, getServerIpPort())) {
                            // Inserting at 0 means that when several entries match, the one found
                            // last ends up first.
                            foundKeys.add(0, k.get(s));
                        } else {
                            foundKeys.add(k.get(s));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foundKeys;
    }


    private final static String MODIFY_SCREENCAP_DEGREE = "modify_screencap_degree";

    /**
     * Stored as a string; a null or empty value removes the key, so getModifyScreencapDegree falls
     * back to "0".
     */
    public synchronized void setModifyScreencapDegree(Context context, String modifyDegree) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);

        if(!TextUtils.isEmpty(modifyDegree)) {
            settings.edit().putString(MODIFY_SCREENCAP_DEGREE, modifyDegree).commit();
        }else{
            settings.edit().remove(MODIFY_SCREENCAP_DEGREE).commit();
        }
    }

    public static String getModifyScreencapDegree(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        // "0" is returned whenever nothing was saved or the key was removed.
        String modifyDegree = settings.getString(MODIFY_SCREENCAP_DEGREE, "0");
        return modifyDegree;
    }


    private final static String DEVICE_IS_REGISTERED = "deviceIsRegistered";

    /**
     * Uses the caller's Context, so it works whether or not initialize has run.
     */
    public void setRegistered(Context context, boolean isRegistered) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        settings.edit().putBoolean(DEVICE_IS_REGISTERED, isRegistered).commit();
    }

    public boolean isRegistered(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        // false when the device has never been marked as registered.
        boolean isRegistered = settings.getBoolean(DEVICE_IS_REGISTERED, false);
        return isRegistered;
    }


    public String getWsUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        // Gives an empty string, not null, when no URL was saved.
        return settings.getString(DEVICE_WS_URL, "");
    }

    /**
     * A null wsUrl passed to putString removes the key, after which getWsUrl returns "".
     */
    public void setWsUrl(Context context, String wsUrl) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME,
                0);
        settings.edit().putString(DEVICE_WS_URL, wsUrl).commit();
    }


    public void setIsInstallingReceiverByPlayer(boolean val) {
        // Goes through SharedPreferencesHelper with the same file name, so it reads and writes the
        // same preferences as the direct calls above.
        SharedPreferencesHelper.putBooleanSync(PREFERENCES_NAME, IS_INSTALLING_RECEIVER_BY_PLAYER, val);
    }

    public boolean getIsInstallingReceiverByPlayer() {
        boolean data = SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, IS_INSTALLING_RECEIVER_BY_PLAYER, false);
        return data;
    }


    public static final String SCREEN_ROTATE_INDEX = "screen_rotate_index";
    public void setScreenRotateIndex(int screenRotateIndex) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, SCREEN_ROTATE_INDEX, screenRotateIndex);
    }

    public int getScreenRotateIndex() {
        // -1 means no rotation index was ever saved.
        int data = SharedPreferencesHelper.getInt(PREFERENCES_NAME, SCREEN_ROTATE_INDEX, -1);
        return data;
    }

    public synchronized  void setPermissionGranted(Context context,boolean grantPermission) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME,PERMISSION_GRANTED, grantPermission);
    }
    public static Boolean getPermissionGranted(Context context) {
        // Returns a boxed Boolean, false when the key is absent.
        Boolean data = SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, PERMISSION_GRANTED,false);
        return data;
    }



    /**
     * Null or empty remarks are ignored, so an existing remark can't be cleared here; this class
     * has no reader for the key.
     */
    public synchronized void setRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }

        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);

        Context MyContext = playerManager.getContext();
        SharedPreferences settings = MyContext.getSharedPreferences(
                PREFERENCES_NAME, 0);
        settings.edit().putString(REMARK_KEY, remark).commit();
    }


    public static final String SOS_BUTTON_CONFIG = "sos_button_config";
    public static final String SOS_DEFAULT_BUTTON_STYLE = "sos_default_button_style";
    public static final String SOS_CALL_STATE = "sos_call_state";
    public static final String RTC_CALL_PROXY_TIME = "rtc_call_proxy_time";

    /**
     * The registered SOS buttons, stored as JSON; null when none was saved.
     */
    public List<SosButtonModel> loadSosButtonConfig(Context context) {
        // Returns null for a missing or empty value, and also when the JSON can't be parsed, after
        // printing the error.
        String content = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(SOS_BUTTON_CONFIG, null);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return GSONHelper.getInstance().fromJson(content, new TypeToken<List<SosButtonModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saving null stores the JSON literal null, which loadSosButtonConfig turns back into null.
     */
    public void saveSosButtonConfig(Context context, List<SosButtonModel> sosButtonModels) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SOS_BUTTON_CONFIG, GSONHelper.getInstance().toJson(sosButtonModels)).commit();
    }

    /**
     * The saved default button style (by its key); null when none was saved.
     */
    public SosButtonStyle loadDefaultSosButtonStyle() {
        // Matches the stored key against SosButtonStyle.SOS_BUTTON_STYLES in list order and
        // returns the first style whose key equals it; an unknown or missing key gives null.
        String key = SharedPreferencesHelper.getString(PREFERENCES_NAME, SOS_DEFAULT_BUTTON_STYLE, null);
        for (SosButtonStyle style : SosButtonStyle.SOS_BUTTON_STYLES) {
            if (style.getKey().equals(key)) {
                return style;
            }
        }
        return null;
    }

    public void saveDefaultSosButtonStyle(SosButtonStyle sosButtonStyle) {
        // A null style stores null, so the next load finds no match and returns null.
        SharedPreferencesHelper.putString(PREFERENCES_NAME, SOS_DEFAULT_BUTTON_STYLE,
                sosButtonStyle == null ? null : sosButtonStyle.getKey());
    }

    /**
     * The SOS calls in progress, stored as JSON; null clears them.
     */
    public synchronized void setSosCallState(List<SosCallModel> sosCallModels) {
        // The whole list is replaced on each call; this class has no loader for the key.
        SharedPreferencesHelper.putString(PREFERENCES_NAME, SOS_CALL_STATE,
                sosCallModels == null ? null : GSONHelper.getInstance().toJson(sosCallModels));
    }

    /**
     * The saved RTC call proxy time, stored as JSON; null when none was saved.
     */
    public ProxyTime loadRtcCallProxyTime(Context context) {
        // Same handling as loadSosButtonConfig: empty gives null, and unparsable JSON is printed
        // and gives null.
        String content = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(RTC_CALL_PROXY_TIME, null);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return GSONHelper.getInstance().fromJson(content, ProxyTime.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serialized with the shared Gson instance; a null proxyTime stores the JSON literal null,
     * which loads back as null.
     */
    public void saveRtcCallProxyTime(Context context, ProxyTime proxyTime) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(RTC_CALL_PROXY_TIME, GSONHelper.getInstance().toJson(proxyTime)).commit();
    }

    public static final String SECOND_SERVER_IP = "second_server_ip";
    public static final String HANDSET_SIGNAL_CONFIG = "handsetSignalConfigKey";

    /**
     * 备用服务器地址；未设置时与主地址的出厂值相同(192.168.1.1)，PlayerProvider 读同一个键
     */
    public String getSecondServerIp() {
        // Reads the file on every call with no cache, so a value written by setSecondServerIp is
        // seen at once; initialize must have run to supply the Context.
        ApplicationStateManager playerManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        SharedPreferences settings = playerManager.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getString(SECOND_SERVER_IP, "192.168.1.1");
    }

    /**
     * 手柄信号是否倒置(true:倒置)，PlayerProvider 读同一个键
     */
    public void saveHandsetSignalConfig(Context context, boolean reverse) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(HANDSET_SIGNAL_CONFIG, reverse).commit();
    }

    public boolean getHandsetSignalConfig(Context context) {
        // false (not reversed) when never saved.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(HANDSET_SIGNAL_CONFIG, false);
    }

    /**
     * 重置设备码类型时用的设备码：本机保存的设备码，没有时为null
     */
    public static String getResetDeviceId(Context context) {
        // The same stored id getPlayerDeviceId returns, including null when none was saved.
        return getPlayerDeviceId(context);
    }

    // The other version's in-player menu (player/menu): LED screen, face recognition, menu and
    // progress-bar timeouts, rotation, WiFi, video resume and the second server.
    private static final String MENU_DELAY_DISMISS_TIME = "menu_delay_dismiss_time";
    /**
     * The keys below keep no field in this class; each getter goes to SharedPreferencesHelper on
     * every call, with the fallback shown in its call.
     */
    private static final String MENU_DISMISS_SELECTED = "menu_dismiss_selected";
    private static final String PROGRESS_DELAY_DISMISS_TIME = "progress_delay_dismiss_time";
    private static final String PROGRESS_DISMISS_SELECTED = "progress_dismiss_selected";
    private static final String ROTATION = "rotation";
    private static final String FOUCE_WIFI = "fouce_wifi";
    private static final String VIDEO_RESUME = "video_resume";
    private static final String SHOW_VIDEO_PROGRESS = "show_video_progress";
    private static final String ENABLE_FACE = "enable_face";
    private static final String FACE_PREVIEW = "face_preview";
    private static final String FACE_RATE = "face_rate";
    private static final String FACE_RESET_TIME = "face_reset_time";
    private static final String FACE_RESOLUTION = "face_resolution";
    private static final String LED_NAME = "led_name";
    private static final String LED_ADDRESS = "led_address";
    private static final String LED_PORT = "led_port";
    private static final String SECOND_SERVER_PORT = "second_server_port";

    /** 菜单自动关闭的时间(毫秒)，-1: 不自动关闭 */
    public int getMenuDelayDismissTime() {
        // The value is stored as given; no range is checked here.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, MENU_DELAY_DISMISS_TIME, -1);
    }

    public void setMenuDelayDismissTime(int time) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, MENU_DELAY_DISMISS_TIME, time);
    }

    /** 菜单里选中的那个关闭时间按钮(id)，-1: 未选 */
    public int getMenuDismissSelected() {
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, MENU_DISMISS_SELECTED, -1);
    }

    public void setMenuDismissSelected(int id) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, MENU_DISMISS_SELECTED, id);
    }

    /** 视频进度条自动隐藏的时间(毫秒) */
    public void setProgressDelayDismissTime(int time) {
        // This class has no getter for this key.
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, PROGRESS_DELAY_DISMISS_TIME, time);
    }

    public int getProgressDismissSelected() {
        // -1 means no progress-bar timeout button was chosen.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, PROGRESS_DISMISS_SELECTED, -1);
    }

    public void setProgressDismissSelected(int id) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, PROGRESS_DISMISS_SELECTED, id);
    }

    /** 选中的旋转按钮(id)，5: 未选 */
    public int getRotation() {
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, ROTATION, 5);
    }

    public void setRotation(int id) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, ROTATION, id);
    }

    /** 强制使用WiFi */
    public boolean isFouceWiFi() {
        // false when never set, so WiFi is not forced by default.
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, FOUCE_WIFI, false);
    }

    public void setFouceWiFi(boolean fouce) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, FOUCE_WIFI, fouce);
    }

    /** 视频续播(从上次的位置播放) */
    public boolean isVideoResume() {
        // Defaults to false, so playback starts from the beginning unless this is enabled.
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, VIDEO_RESUME, false);
    }

    public void setVideoResume(boolean resume) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, VIDEO_RESUME, resume);
    }

    /** 是否显示视频进度条 */
    public boolean getIsShowVideoProgress() {
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, SHOW_VIDEO_PROGRESS, false);
    }

    public void setIsShowVideoProgress(boolean show) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, SHOW_VIDEO_PROGRESS, show);
    }

    /** 人脸识别: 启用、预览、识别间隔(秒)、去重时间(秒)、分辨率(宽) */
    public boolean isEnableFace() {
        // Face recognition stays off until this is set.
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, ENABLE_FACE, false);
    }

    public void setEnableFace(boolean enable) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, ENABLE_FACE, enable);
    }

    public boolean isFacePreview() {
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, FACE_PREVIEW, false);
    }

    public void setFacePreview(boolean preview) {
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, FACE_PREVIEW, preview);
    }

    public int getFaceRate() {
        // 15 when no interval was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, FACE_RATE, 15);
    }

    public void setFaceRate(int rate) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, FACE_RATE, rate);
    }

    public int getFaceResetTime() {
        // 15 when no time was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, FACE_RESET_TIME, 15);
    }

    public void setFaceResetTime(int time) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, FACE_RESET_TIME, time);
    }

    /**
     * This class has no getter for this key.
     */
    public void setFaceResolution(int width) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, FACE_RESOLUTION, width);
    }

    /** LED屏: 名称、地址、端口 */
    public String getLedName() {
        return SharedPreferencesHelper.getString(PREFERENCES_NAME, LED_NAME, "");
    }

    public void setLedName(String name) {
        SharedPreferencesHelper.putString(PREFERENCES_NAME, LED_NAME, name);
    }

    public String getLedAddress() {
        return SharedPreferencesHelper.getString(PREFERENCES_NAME, LED_ADDRESS, "");
    }

    public void setLedAddress(String address) {
        SharedPreferencesHelper.putString(PREFERENCES_NAME, LED_ADDRESS, address);
    }

    public int getLedPort() {
        // 0 when no port was saved; the name and address fall back to empty strings.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, LED_PORT, 0);
    }

    public void setLedPort(int port) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, LED_PORT, port);
    }

    /** 备用服务器: 地址(getSecondServerIp 读同一个键)与端口 */
    public void setSecondServerIp(String ip) {
        // getSecondServerIp reads this key, so a new value is visible on its next call.
        SharedPreferencesHelper.putString(PREFERENCES_NAME, SECOND_SERVER_IP, ip);
    }

    public int getSecondServerPort() {
        // Falls back to 6100, the same default initialize uses for the primary server port.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, SECOND_SERVER_PORT, 6100);
    }

    public void setSecondServerPort(int port) {
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, SECOND_SERVER_PORT, port);
    }

    /** 服务器端口(server_port)，initialize 读同一个键 */
    public synchronized void setServerPort(int port) {
        // Unlike setWebPort it writes even when the port is unchanged, and updates the field first
        // so getServerPort returns the new value at once.
        serverPort = port;
        SharedPreferencesHelper.putInt(PREFERENCES_NAME, SERVER_PORT, port);
    }

    /** isTvModule 读同一个键 */
    public void setTvModule(boolean tvModule) {
        // Until this is called, isTvModule returns true after initialize and false before it.
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, ISTVMODULE, tvModule);
    }

    // The other version's commands and serial devices (WebInformationAction, IcControlRoutine)
    // and the face engine.
    private static final String LAST_WEB_DATA_PAGE_URL = "last_web_data_page_url";
    private static final String IS_OPEN_TELEPHONE_SERIAL_PORT = "is_open_telephone_serial_port";
    private static final String TELEPHONE_SERIAL_PORT = "telephone_serial_port";
    private static final String TELEPHONE_CAN = "telephone_can";
    private static final String IS_OPEN_TEMPERATURE_DEVICE = "is_open_temperature_device";
    private static final String TEMPERATURE_DEVICE = "temperature_device";
    private static final String TEMPERATURE_DEVICE_SERIAL_PORT = "temperature_device_serial_port";
    private static final String DOOR_CONTROL_MODULE_ID = "door_control_module_id";
    private static final String DOOR_CONTROL_MODULE_ID_SERIAL_PORT = "door_control_module_id_serial_port";
    private static final String IS_OPEN_REMOTE_SWING_CARD = "is_open_remote_swing_card";
    private static final String FACE_ENGINE_SCALE = "face_engine_scale";
    private static final String SIGN_UPLOAD_SERVE_TIME = "sign_upload_serve_time";

    /** 最近一次的web数据页地址(WebInformationAction) */
    public void setLastWebDataPageUrl(String url) {
        // This class has no getter for this key.
        SharedPreferencesHelper.putString(PREFERENCES_NAME, LAST_WEB_DATA_PAGE_URL, url);
    }

    /**
     * 串口设备(IcControlRoutine)：电话、测温(0:19200 1:9600)、门禁模块、远距离刷卡；端口号接在 /dev/ttyS 后
     */
    public boolean getIsOpenTelephoneSerialPort() {
        // false when never set, so the port is treated as closed by default.
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, IS_OPEN_TELEPHONE_SERIAL_PORT, false);
    }

    public int getTelephoneSerialPort() {
        // 0 when no port number was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, TELEPHONE_SERIAL_PORT, 0);
    }

    /** 电话模块可用(SIM卡已注册时为 true) */
    public void setTelephoneCan(boolean can) {
        // This class has no getter for this key.
        SharedPreferencesHelper.putBoolean(PREFERENCES_NAME, TELEPHONE_CAN, can);
    }

    public boolean getIsOpenTemperatureDevice() {
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, IS_OPEN_TEMPERATURE_DEVICE, false);
    }

    public int getTemperatureDevice() {
        // 0 when no device type was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, TEMPERATURE_DEVICE, 0);
    }

    public int getTemperatureDeviceSerialPort() {
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, TEMPERATURE_DEVICE_SERIAL_PORT, 0);
    }

    public String getDoorControlModuleId() {
        // Empty when no module id was saved.
        return SharedPreferencesHelper.getString(PREFERENCES_NAME, DOOR_CONTROL_MODULE_ID, "");
    }

    public int getDoorControlModuleIdSerialPort() {
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, DOOR_CONTROL_MODULE_ID_SERIAL_PORT, 0);
    }

    public boolean getIsOpenRemoteSwingCard() {
        return SharedPreferencesHelper.getBoolean(PREFERENCES_NAME, IS_OPEN_REMOTE_SWING_CARD, false);
    }

    /** 人脸识别：引擎检测尺寸 */
    public int getFaceEngineScale() {
        // 16 when no size was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, FACE_ENGINE_SCALE, 16);
    }

    /** 远距离刷卡签到的上传间隔(秒) */
    public int getSignUploadServeTime() {
        // 30 seconds when nothing was saved.
        return SharedPreferencesHelper.getInt(PREFERENCES_NAME, SIGN_UPLOAD_SERVE_TIME, 30);
    }
}
