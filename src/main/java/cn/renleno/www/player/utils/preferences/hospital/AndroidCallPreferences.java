/*
 * Caches call-flow settings as plain strings in the private "hospital_android_call" file, keyed by
 * the constants declared here. Callers save one key at a time and read it back with "" as the
 * fallback. They can also wipe every key at once.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 呼叫全流程缓存头文件
 */
public class AndroidCallPreferences {
    // ------------------------呼叫全流程参数缓存------------------------------------------
    private static final String PREF_NAME_ANDROID_CALL = "hospital_android_call";
    /**
     * 是否记录密码
     */
    public static final String ANDROID_CALL_REMEMBER = "is_remember";
    /**
     * 工号
     */
    public static final String ANDROID_CALL_JOBNUM = "jobnum";
    /**
     * jobpw
     */
    public static final String ANDROID_CALL_JOBPW = "jobpw";
    /**
     * 科室参数
     */
    public static final String ANDROID_CALL_DEPT_ID = "dept_id";
    /**
     * 诊室
     */
    public static final String ANDROID_CALL_ROOM_ID = "room_id";
    /**
     * 保存呼叫全流程参数 {@link #saveAndroidCall(Context, String, String)}
     * 不要在主线程中使用
     *
     * @param context 上下文
     * @param key     此处key只能使用当前类当中预置的key
     * @param value   缓存的值
     */
    public static void saveAndroidCall(Context context, String key, String value) {
        // The file is opened on each call; commit() returns only after the write, and a null value
        // deletes the key.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_ANDROID_CALL, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putString(key, value);
        dr.commit();
    }

    /**
     * 清空呼叫全流程缓存数据
     */
    public static void clearAndroid_Call(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_ANDROID_CALL, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        // clear() drops every key in this file, including the stored job number and job password.
        dr.clear();
        dr.commit();
    }

    /**
     * 取出缓存当中呼叫全流程当中数据
     */
    public static String loadAndroid_Call(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_ANDROID_CALL, Context.MODE_PRIVATE);
        // An absent key yields "" rather than null, so callers cannot tell a missing entry from
        // one saved as empty.
        String result = sp.getString(key, "");
        return result;
    }
}
