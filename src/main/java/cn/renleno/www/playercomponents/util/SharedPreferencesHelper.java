/*
 * Static helpers read and write values in named Android SharedPreferences files, each opened in
 * private mode. The file "tv_player" holds playback positions, working paths and the generic int,
 * boolean and string config, while "player" holds the idle time and control ID. Plugin apks, two
 * sets of call settings, the bed binding, inpatient data and the player info list each get a file
 * of their own. Objects are stored as JSON strings and parsed back on load. The Context-taking
 * methods mostly write with commit, which blocks until the write is done; the prefsName methods
 * reach the context through DataProviderUtil and mostly write with apply, which returns at once
 * and writes later.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class SharedPreferencesHelper {
    /**
     * Same value as the "tv_player" literal used by many methods below, so both name one file.
     */
    private static final String PLAYER = "tv_player";
    /**
     * Same value as the "player" literal in getSingleVersion, so that method reads the same file
     * as the open time and control ID.
     */
    private static final String PLAYER1 = "player";
    private static final String PLUGIN_APK = "plugin_apk";
    private static final String ANDROID_CALL = "android_call";
    private static final String TIJIAN_ANDROID_CALL = "tijian_android_call";
    /**
     * The plain and tijian_ keys differ, and saveAndroidCall and saveTijianAndroidCall also write
     * to separate files.
     */
    public static final String ANDROID_CALL_REMEMBER = "is_remember";
    public static final String ANDROID_CALL_JOBNUM = "jobnum";
    public static final String ANDROID_CALL_JOBPW = "jobpw";
    public static final String ANDROID_CALL_ROOM_ID = "room_id";
    public static final String ANDROID_CALL_DEPT_ID = "dept_id";
    public static final String TIJIAN_ANDROID_CALL_REMEMBER = "tijian_is_remember";
    public static final String TIJIAN_ANDROID_CALL_JOBNUM = "tijian_jobnum";
    public static final String TIJIAN_ANDROID_CALL_JOBPW = "tijian_jobpw";
    public static final String TIJIAN_ANDROID_CALL_ROOM_ID = "tijian_room_id";
    public static final String TIJIAN_ANDROID_CALL_DEPT_ID = "tijian_dept_id";
    public static final String BOOTVIDEO = "bootVideo";
    public static final String BOOTVIDEO_IS_FORCEPLAY = "bootVideoIsForcePlay";
    public static final String INPATIENTITEM = "inpatientitem";
    public static final String LIVEMAINACTIVITY = "LiveMainActivityOutChannelId";
    public static final String WORKINGPATH = "WorkingPath";
    public static final String INTERFACEINPATIENTS = "InterfaceInpatients";//公卫接口获取的
    public static final String IS_INSTALLING_RECEIVER_BY_PLAYER = "is_installing_receiver_by_player";
    public static final String NTP_SERVER = "ntp_server";
    public static final String NTP_SERVER_IP = "ntp_server_ip";
    public static final String IS_EXIST_SIMSUN_FONT = "isExistSimsunFont";
    public static final String IS_EXIST_SIMHEI_FONT = "isExistSimheiFont";
    public static final String PLAYERINFOITEM = "PlayerInfoItem";
    public static final String PLAYER_INFO = "PlayerInfo";

    /**
     * The play name is the key, so each name keeps one position in tv_player and a later save
     * overwrites it.
     */
    public static void saveVodCurrentPosition(Context context, String playName, long currentPosition) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(playName, currentPosition);
        editor.commit();
    }

    public static long getVodCurrentPosition(Context context, String playName) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        // Returns 0 for a name that has never been saved.
        return sp.getLong(playName, 0);
    }
    /**
     *
     * @param context
     * @return 得到个参数：多久没有动作开始播放
     */
    public static int getOpenTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(PLAYER1,Context.MODE_PRIVATE);
        // Defaults to 10 when no value was ever set.
        return sp.getInt("openingTime", 10);
    }
    /**
     *
     * @param context
     *
     * 设置参数：多久没有动作开始播放,默认是10
     */
    public static void setOpenTime(Context context,int openTime){
        SharedPreferences sp = context.getSharedPreferences(PLAYER1,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("openingTime", openTime);
        editor.commit();
    }

    public static String getControl(Context context){
        SharedPreferences sp = context.getSharedPreferences(PLAYER1, Context.MODE_PRIVATE);
        // Returns an empty string when no control ID is stored.
        return sp.getString("controlID","");
    }
    public static void setControl(Context context,String controlID){
        SharedPreferences sp = context.getSharedPreferences(PLAYER1,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("controlID", controlID);
        editor.commit();
    }

    /**
     * The key is chosen by the caller and shares tv_player with playback positions and the generic
     * config, so a colliding key overwrites another value.
     */
    public static void saveWorkingPath(Context context,String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();

    }

    public static String getWorkingPath(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        // Falls back to "/mnt/sdcard" when the key is absent.
        return sp.getString(key, "/mnt/sdcard");
    }

    /**
     * 保存Int类型配置信息
     *
     * @param context 上下文
     * @param key     保存的key
     * @param value   保存的value
     */
    public static void saveIntConfig(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);

        editor.commit();
    }

    /**
     * 读取Int类型配置信息
     *
     * @param context      上下文
     * @param key          读取的key
     */
    public static int loadIntConfig(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        // -1 marks an unset key; a stored -1 cannot be told apart from one.
        return sp.getInt(key, -1);
    }

    /**
     * 保存boolean类型配置信息
     *
     * @param context 上下文
     * @param key     保存的key
     * @param value   保存的value
     */
    public static void saveBooleanConfig(Context context, String key, boolean value) {
        // PLAYER is "tv_player", the same file as the string and int config.
        SharedPreferences sp = context.getSharedPreferences(PLAYER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);

        editor.commit();
    }

    /**
     * 读取boolean类型配置信息
     *
     * @param context      上下文
     * @param key          读取的key
     * @param defaultValue 相应key未设置时读取返回的boolean值
     */

    public static boolean loadBooleanConfig(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PLAYER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 保存String类型配置信息
     *
     * @param context 上下文
     * @param key     保存的key
     * @param value   保存的String value
     */
    public static void saveStringConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);

        editor.commit();
    }

    /**
     * 清空Config配置信息
     *
     * @param context 上下文
     */
    public static void clearConfig(Context context) {
        // Clears the whole tv_player file: playback positions, working paths and every int,
        // boolean and string config stored there.
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /** 清空Config配置信息
     * @param context 上下文
     * @param prefName 配置文件名
     */
    public static void clearPref(Context context, String prefName) {
        // Clears whatever file is named, for example one of the PREF_NAME_ constants.
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 读取String类型配置信息
     *
     * @param context 上下文
     * @param key     读取的key
     */
    public static String loadStringConfig(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }


    /**
     * Only reads the flag; false when unset.
     */
    public static boolean getSingleVersion(Context context){
        SharedPreferences sp = context.getSharedPreferences("player",Context.MODE_PRIVATE);
        return sp.getBoolean("issingleversion", false);
    }

    public static void savePluginApk(Context context,String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences(PLUGIN_APK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();

    }
    public static void clearAllPluginApk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PLUGIN_APK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    public static String loadPluginApk(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(PLUGIN_APK, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
    public static Map<String,String> loadAllPluginApk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PLUGIN_APK, Context.MODE_PRIVATE);
        // getAll returns every entry, and the unchecked cast holds only while every value in
        // plugin_apk is a String, as savePluginApk writes it; the returned map should not be
        // modified.
        Map<String, String> key_Value = (Map<String, String>) sp.getAll();
        return key_Value;
    }
    /**
     * The value is stored as given, under the caller's key, in android_call.
     */
    public static void saveAndroidCall(Context context,String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences(ANDROID_CALL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();

    }
    public static void clearAndroid_Call(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ANDROID_CALL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    public static String loadAndroid_Call(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(ANDROID_CALL, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
    /**
     * Same as saveAndroidCall but in tijian_android_call, so clearing one set leaves the other
     * intact.
     */
    public static void saveTijianAndroidCall(Context context,String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences(TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();

    }
    public static void clearTijianAndroid_Call(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    public static String loadTijianAndroid_Call(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    // 保存床位绑定信息
    public static void saveInpatientItemData(Context context, BedMac bedMac) {
        // A null argument writes nothing, so any earlier binding stays stored.
        if (bedMac != null) {
            SharedPreferences sp = context.getSharedPreferences(INPATIENTITEM,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Written with the meeting converter; loadInpatient reads with the same one, so the
            // two must stay paired.
            String bedMacJson = GSONHelper.getMeetingGson().toJson(bedMac);
            editor.putString("bedMac", bedMacJson);
            editor.commit();
        }
    }

    public static BedMac loadInpatient(Context context) {
        BedMac bedMac = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(INPATIENTITEM,
                    Context.MODE_PRIVATE);
            // Defaults to null, and TextUtils.isEmpty treats null and "" alike, so both skip
            // parsing.
            String bedMacStr = sp.getString("bedMac", null);
            if (!TextUtils.isEmpty(bedMacStr)) {
                // The TypeToken captures the plain BedMac type, equal to BedMac.class here.
                Type type = new TypeToken<BedMac>() {
                }.getType();
                bedMac = GSONHelper.getMeetingGson().fromJson(bedMacStr, type);

            }
        } catch (final Exception e) {
        }
        // Null when nothing is stored or when parsing threw, since the exception is dropped
        // without logging.
        return bedMac;
    }

    /**
     * Clears only the inpatientitem file, removing the stored bed binding.
     */
    public static void cleanData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(INPATIENTITEM,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveInterfaceInpatients(Context context, InterfaceInpatients interfaceInpatients) {
        if (interfaceInpatients != null) {
            SharedPreferences sp = context.getSharedPreferences(INTERFACEINPATIENTS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Uses GSONHelper.getInstance(), not the meeting converter used for BedMac;
            // takeInterfaceInpatients reads back with the same instance.
            String inpatientsJson = GSONHelper.getInstance().toJson(interfaceInpatients);
            editor.putString("interfaceInpatients", inpatientsJson);
            editor.commit();
        }
    }
    public static InterfaceInpatients takeInterfaceInpatients(Context context) {
        InterfaceInpatients interfaceInpatients;
        SharedPreferences sp = context.getSharedPreferences(INTERFACEINPATIENTS,
                Context.MODE_PRIVATE);
        String inpatientsInfo = sp.getString("interfaceInpatients", "");
        if (TextUtils.isEmpty(inpatientsInfo)) {
            interfaceInpatients = null;
        } else {
            // Preset to null so that a parse exception, which is swallowed, still returns null.
            interfaceInpatients = null;
            try {
                interfaceInpatients = GSONHelper.getInstance().fromJson(inpatientsInfo, InterfaceInpatients.class);
            } catch (Exception ex) {
            }
        }
        return interfaceInpatients;
    }

    /**
     * "PlayerInfoItem" equals the PLAYERINFOITEM constant; the single value lives under the key
     * "nursing".
     */
    public static void savePlayerInfoItem(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("PlayerInfoItem",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nursing", value);
        editor.commit();
    }

    public static String loadPlayerInfoItem(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PlayerInfoItem",
                Context.MODE_PRIVATE);
        return sp.getString("nursing", "");
    }

    //从缓存的终端信息列表中找到deviceId对应的信息
    public static  PlayerInfo getPlayerInfo(Context context,String deviceId) {
        // "PlayerInfo" equals the PLAYER_INFO constant; the whole list is one JSON string under
        // the key "value".
        SharedPreferences sp = context.getSharedPreferences("PlayerInfo",
                Context.MODE_PRIVATE);
        String jsonStr = sp.getString("value","");
        // A plain Gson instance, the same kind savePlayerInfo writes with, so both sides share one
        // format.
        Gson gson = new Gson();
        if(!TextUtils.isEmpty(jsonStr)) {
            // Not wrapped in try, so malformed JSON throws a JsonSyntaxException to the caller;
            // the scan returns the first entry whose deviceId matches, and TextUtils.equals also
            // matches when both IDs are null.
            List<PlayerInfo> playerInfos = gson.fromJson(jsonStr, new TypeToken<List<PlayerInfo>>(){}.getType());
            for (PlayerInfo info:
                    playerInfos) {
                if (TextUtils.equals(deviceId,info.getDeviceId())){
                    return info;
                }
            }
       }
        // Null when nothing is stored or no entry matches.
        return null;
    }

    public static void savePlayerInfo(Context context, List<PlayerInfo> playerInfos) {
        SharedPreferences sp = context.getSharedPreferences("PlayerInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // The list is replaced as a whole; there is no per-entry update.
        editor.putString("value",gson.toJson(playerInfos));
        // apply updates the in-memory values at once and writes to disk later, so a following
        // getPlayerInfo in the same process already sees the new list.
        editor.apply();
    }

    /**
     * Uses the application context held by DataProviderUtil, so these helpers need no Context
     * argument.
     */
    public static SharedPreferences getSharedPreferences(String prefsName) {
        return DataProviderUtil.getInstance().getAppContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a new editor; changes on it take effect only after apply or commit.
     */
    public static SharedPreferences.Editor getEditor(String prefsName) {
        return getSharedPreferences(prefsName).edit();
    }

    public static void putString(String prefsName, String key, String value){
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String prefsName, String key){
        return getString(prefsName, key, "");
    }

    public static String getString(String prefsName, String key, String defValue){
        return getSharedPreferences(prefsName).getString(key, defValue);
    }

    public static void putBoolean(String prefsName, String key, boolean value){
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Unlike putBoolean, commit blocks until the value is written.
     */
    public static void putBooleanSync(String prefsName, String key, boolean value){
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String prefsName, String key){
        return getBoolean(prefsName, key, false);
    }

    public static boolean getBoolean(String prefsName, String key, boolean defValue){
        return getSharedPreferences(prefsName).getBoolean(key, defValue);
    }

    public static void putInt(String prefsName, String key, int value){
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String prefsName, String key){
        // Defaults to 0 when the key is absent.
        return getInt(prefsName, key, 0);
    }

    public static int getInt(String prefsName, String key, int defValue){
        return getSharedPreferences(prefsName).getInt(key, defValue);
    }

    /**
     * Takes an int, which is widened to float before storing; 7 is stored as 7.0f.
     */
    public static void putFloat(String prefsName, String key, int value){
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String prefsName, String key){
        // The int 0 is widened to 0f as the default.
        return getFloat(prefsName, key, 0);
    }

    public static float getFloat(String prefsName, String key, float defValue){
        return getSharedPreferences(prefsName).getFloat(key, defValue);
    }

    /**
     * The PREF_NAME_ constants are file names for the prefsName methods; the other constants here
     * are keys within those files.
     */
    public static final String PREF_NAME_USB_POWER = "usb_power";
    public static final String IS_INIT_USB_POWER = "is_init_usb_power";
    public static final String PREF_NAME_FONT_INFO = "fontInfo";//保存字体信息
    public static final String PREF_NAME_INSTALL_RECEIVER_FLAG = "pref_install_receiver_flag";
    public static final String PREF_NAME_SCREEN_SETTINGS = "screen_settings";//设备屏幕旋转角度参数获取

    public static final String SCREEN_ROTATE_INDEX = "screen_rotate_index";//设备旋转角度

    public static final String PREF_NAME_MEDICAL_ADVICE = "medical_advice";//医嘱偏好设置名
    public static final String SELECTED_MEDICAL_ADVICE_FLAG = "select_medical_advice_flag";//医嘱偏好设置标志位

    public static final String PREF_NAME_TEXT_BROADCAST = "text_broadcast";//文字播报偏好设置名
    public static final String TEXT_BROADCAST_TEXT_CACHE = "text_broadcast_text_cache";//文字播报文字

    public static final String PREF_NAME_CALL_ROOM_INFO_CACHE = "callRoomInfoCache";//呼叫房间信息缓存
}
