package cn.renleno.www.player.utils.preferences.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renleno.www.player.global.DataProvider;

/**
 * 封装了SharedPreferences常用操作的工具类。可在任何地方使用。无需考虑SharedPreferences的内存泄露问题
 */
public class SharedPreferencesHelper {
    /**
     * Removes every key in the named file, and commit() blocks until the emptied file is written.
     */
    public static void clearPref(Context context, String prefName) {
        SharedPreferences schoolPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = schoolPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 获取SharedPreferences实例对象
     *
     * @param prefsName preferences文件名称
     */
    public static SharedPreferences getSharedPreferences(String prefsName) {
        // Uses the context from DataProvider, so callers need no Context, and each call with the
        // same name returns the same preferences file.
        return DataProvider.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * 获取SharedPreferences.Editor对象
     *
     * @param prefsName preferences文件名称
     */
    public static SharedPreferences.Editor getEditor(String prefsName) {
        // Each call returns a new Editor, and its changes take effect only once apply() or
        // commit() is called on it.
        return getSharedPreferences(prefsName).edit();
    }

    /**
     * 向preferences文件中存入String类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       存储key
     * @param value     存储值
     */
    public static void putString(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putString(key, value);
        // apply() updates memory at once and writes to disk in the background, so use the Sync
        // variant when the value must be on disk before going on.
        editor.apply();
    }

    /**
     * 从preferences文件中获取String类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     */
    public static String getString(String prefsName, String key) {
        // A missing key reads as an empty string, not null.
        return getString(prefsName, key, "");
    }

    /**
     * 从preferences文件中获取String类型数据，没有对应key值就返回默认值
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     * @param defValue  当没有对应key值就返回defValue对象
     */
    public static String getString(String prefsName, String key, String defValue) {
        return getSharedPreferences(prefsName).getString(key, defValue);
    }

    /**
     * 向preferences文件中存入boolean类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       存储key
     * @param value     存储值
     */
    public static void putBoolean(String prefsName, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 同步方式向preferences文件中存入boolean类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       存储key
     * @param value     存储值
     */
    public static void putBooleanSync(String prefsName, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putBoolean(key, value);
        // commit() blocks the caller until the disk write finishes, so avoid calling this on the
        // main thread.
        editor.commit();
    }

    /**
     * 从preferences文件中获取boolean类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     */
    public static boolean getBoolean(String prefsName, String key) {
        // A missing key reads as false.
        return getBoolean(prefsName, key, false);
    }

    /**
     * 从preferences文件中获取boolean类型数据，没有对应key值就返回默认值
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     * @param defValue  当没有对应key值就返回defValue对象
     */
    public static boolean getBoolean(String prefsName, String key, boolean defValue) {
        return getSharedPreferences(prefsName).getBoolean(key, defValue);
    }

    /**
     * 向preferences文件中存入int类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       存储key
     * @param value     存储值
     */
    public static void putInt(String prefsName, String key, int value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 从preferences文件中获取int类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     */
    public static int getInt(String prefsName, String key) {
        // A missing key reads as 0.
        return getInt(prefsName, key, 0);
    }

    /**
     * 从preferences文件中获取int类型数据，没有对应key值就返回默认值
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     * @param defValue  当没有对应key值就返回defValue对象
     */
    public static int getInt(String prefsName, String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return getSharedPreferences(prefsName).getInt(key, defValue);
    }

    /**
     * 向preferences文件中存入float类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       存储key
     * @param value     存储值
     */
    public static void putFloat(String prefsName, String key, int value) {
        // The int value is widened to float before storing, so it must be read back with getFloat,
        // not getInt.
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 从preferences文件中获取float类型数据
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     */
    public static float getFloat(String prefsName, String key) {
        // A missing key reads as 0f.
        return getFloat(prefsName, key, 0f);
    }

    /**
     * 从preferences文件中获取float类型数据，没有对应key值就返回默认值
     *
     * @param prefsName preferences文件名称
     * @param key       获取key
     * @param defValue  当没有对应key值就返回defValue对象
     */
    public static float getFloat(String prefsName, String key, float defValue) {
        return getSharedPreferences(prefsName).getFloat(key, defValue);
    }
}
