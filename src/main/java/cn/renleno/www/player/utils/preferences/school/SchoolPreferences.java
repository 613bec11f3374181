/*
 * Stores a demo value in the private "school" preferences file: setDemo writes it as an int and
 * saves synchronously with commit, and getDemo reads that key as a String, giving null when it has
 * never been set.
 */
package cn.renleno.www.player.utils.preferences.school;

import android.content.Context;
import android.content.SharedPreferences;

public class SchoolPreferences {

    private static final String PREFERENCES_NAME = "school";
    public static final String DEMO = "demo";

    /**
     * 获取demo状态
     */
    public static String getDemo(Context context) {

        SharedPreferences schoolPref = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return schoolPref.getString(DEMO, null);
    }

    /**
     * 设置demo状态
     */
    public static void setDemo(Context context, int openTime) {

        SharedPreferences schoolPref = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = schoolPref.edit();
        editor.putInt(DEMO, openTime);
        editor.commit();
    }

}
