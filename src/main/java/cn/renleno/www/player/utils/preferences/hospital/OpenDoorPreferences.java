/*
 * Keeps two door settings in the private "hospital_openDoor" file: an opening time stored as an
 * int and a door-control ID string, each with a setter that commits synchronously.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 开门配置
 */
public class OpenDoorPreferences {

    // ------------------------开门参数缓存------------------------------------------
    private static final String PREF_NAME_OPEN_DOOR = "hospital_openDoor";

    /**
     * 开门时间
     */
    public static int getOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_OPEN_DOOR, Context.MODE_PRIVATE);
        // With nothing saved the opening time is 10, and the literal key "openingTime" must match
        // the one setOpenTime uses.
        return sp.getInt("openingTime", 10);
    }

    public static void setOpenTime(Context context, int openTime) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_OPEN_DOOR, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("openingTime", openTime);
        editor.commit();
    }

    /**
     * 门禁控制ID
     */
    public static String getControl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_OPEN_DOOR, Context.MODE_PRIVATE);
        // An unset control ID comes back as "", never null; setControl with null removes the key,
        // which also reads back as "".
        return sp.getString("controlID", "");
    }

    public static void setControl(Context context, String controlID) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_OPEN_DOOR, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("controlID", controlID);
        editor.commit();
    }

}
