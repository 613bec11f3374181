/*
 * Caches physical-exam call-flow settings as strings in the private "hospital_tijian_android_call"
 * file, under keys prefixed "tijian_". They are kept apart from AndroidCallPreferences by both
 * file name and key prefix. Values are saved one key at a time, read back with "" as the fallback
 * and can all be cleared together.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 体检呼叫全流程缓存头文件
 */
public class TiJianAndroidCallPreferences {
    // ------------------------体检-呼叫全流程参数缓存------------------------------------------
    private static final String PREF_NAME_TIJIAN_ANDROID_CALL = "hospital_tijian_android_call";
    /**
     * 是否记录密码
     */
    public static final String TIJIAN_ANDROID_CALL_REMEMBER = "tijian_is_remember";
    /**
     * 工号
     */
    public static final String TIJIAN_ANDROID_CALL_JOBNUM = "tijian_jobnum";
    /**
     * jobpw
     */
    public static final String TIJIAN_ANDROID_CALL_JOBPW = "tijian_jobpw";
    /**
     * 科室参数
     */
    public static final String TIJIAN_ANDROID_CALL_DEPT_ID = "tijian_dept_id";
    /**
     * 诊室
     */
    public static final String TIJIAN_ANDROID_CALL_ROOM_ID = "tijian_room_id";
    /**
     * 保存呼叫全流程参数 {@link #saveTijianAndroidCall(Context, String, String)}
     * 不要在主线程中使用
     *
     * @param context 上下文
     * @param key     此处key只能使用当前类当中预置的key
     * @param value   缓存的值
     */
    public static void saveTijianAndroidCall(Context context, String key, String value) {
        // The key is not checked against the constants, so any string creates an entry; commit()
        // writes synchronously, and a null value removes the key.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putString(key, value);
        dr.commit();
    }

    /**
     * 清空呼叫全流程缓存数据
     */
    public static void clearTijianAndroid_Call(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        // Removes every entry in this file, the stored job number and password included.
        dr.clear();
        dr.commit();
    }

    /**
     * 取出缓存当中呼叫全流程当中数据
     */
    public static String loadTijianAndroid_Call(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_TIJIAN_ANDROID_CALL, Context.MODE_PRIVATE);
        // Missing keys read as "", so an unset value and an empty string look the same.
        String result = sp.getString(key, "");
        return result;
    }
}
