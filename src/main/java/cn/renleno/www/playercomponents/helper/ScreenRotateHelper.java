/*
 * Steps an activity's requested orientation through four positions and keeps the step count in
 * shared preferences so it can be applied again later. rotate reads the stored index, adds one,
 * applies it and saves it. recoverOrientation applies the saved index again when one exists.
 */
package cn.renleno.www.playercomponents.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;

public class ScreenRotateHelper {

    /**
     * With nothing saved, the index starts at -1, so the first rotate applies index 0, which is
     * portrait. The index keeps growing and never wraps; only its remainder mod 4 matters.
     */
    public static void rotate(Activity activity) {
        int rotateIndex = getRotateIndex();
        rotateIndex += 1;
        rotateOrientation(activity, rotateIndex);
        saveRotateIndex(rotateIndex);
    }

    public static void rotateOrientation(Activity activity, int rotateIndex) {
        // For example, 5 % 4 = 1 gives reverse landscape. A negative index gives a negative
        // remainder, matches no case and changes nothing.
        switch (rotateIndex % 4) {
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }


    public static void recoverOrientation(Activity activity) {
        int rotateIndex = getRotateIndex();
        // -1 is getRotateIndex's default and means no index has been saved, so the activity's
        // current orientation is left alone.
        if (rotateIndex != -1)
            rotateOrientation(activity, rotateIndex);
    }

    public static int getRotateIndex() {
        return SharedPreferencesHelper.getInt("screen_settings","screen_rotate_index",-1);

    }

    public static void saveRotateIndex(int rotateIndex) {
        SharedPreferencesHelper.putInt("screen_settings","screen_rotate_index",rotateIndex);
    }

}
