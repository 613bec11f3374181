/*
 * Stores TV player state in the private "hospital_tv_player" file: resume positions for on-demand
 * playback keyed by play name, working paths, and generic int, boolean and string settings under
 * caller-chosen keys. All keys share one file, so a play name equal to a setting key would
 * overwrite it. clearConfig erases positions, paths and settings together.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TvPlayerPreferences {
    /**
     * 点播记录
     */
    public static void saveVodCurrentPosition(Context context, String playName,
                                              long currentPosition) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The play name itself is the key and the position is a long; reading it back returns 0
        // when nothing was saved for that name.
        editor.putLong(playName, currentPosition);
        editor.commit();
    }

    public static long getVodCurrentPosition(Context context, String playName) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        return sp.getLong(playName, 0);
    }

    // 文件工作目录
    public final static String WORKINGPATH = "WorkingPath";

    public static void saveWorkingPath(Context context,String key, String curPath) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, curPath);
        editor.commit();
    }

    public static String getWorkingPath(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        // With no saved path the default is "/mnt/sdcard", and WORKINGPATH is a key name callers
        // can pass here.
        return sp.getString(key, "/mnt/sdcard");
    }

    public static void saveIntConfig(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putInt(key, value);
        dr.commit();
    }

    public static int loadIntConfig(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        // A missing key returns -1, so a stored -1 cannot be told apart from an unset one.
        int result = sp.getInt(key, -1);
        return result;
    }

    public static void saveBooleanConfig(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putBoolean(key, value);
        dr.commit();
    }

    /**
     * Unlike the int and string loaders, this one lets the caller pick the default for a missing
     * boolean.
     */
    public static boolean loadBooleanConfig(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void saveStringConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putString(key, value);
        dr.commit();
    }

    public static void clearConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.clear();
        dr.commit();
    }

    public static String loadStringConfig(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TV_PLAYER, Context.MODE_PRIVATE);
        // Missing string settings read as "", and saveStringConfig with null removes the key,
        // which also reads as "".
        String result = sp.getString(key, "");
        return result;
    }

    /**
     * This is declared after the methods that use it, which is legal because a static final String
     * is a compile-time constant.
     */
    private static final String PREF_NAME_TV_PLAYER = "hospital_tv_player";
    public final static String LIVEMAINACTIVITY = "LiveMainActivityOutChannelId";
    /** 开机播放视频 */
    public static final String BOOTVIDEO = "bootVideo";
    public static final String BOOTVIDEO_IS_FORCEPLAY = "bootVideoIsForcePlay";
}
