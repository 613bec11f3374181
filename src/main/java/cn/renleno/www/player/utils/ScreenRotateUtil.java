/*
 * Rotates and restores an activity's requested orientation using a rotation index persisted
 * through ConfigurationManager. rotate advances the stored index by one step and saves it,
 * recoverOrientation reapplies the saved index, and rotateOrientation maps the index modulo 4 to
 * one of four fixed orientations.
 */
package cn.renleno.www.player.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

/**
 * 屏幕旋转工具
 */
public class ScreenRotateUtil {

    public static void rotate(Activity activity) {
        // The saved value is the incremented index without the modulo, so it keeps growing: a
        // stored 3 becomes 4, applies orientation 0 (portrait) and saves 4; a stored -1 becomes 0,
        // which is also portrait.
        int index = getRotateIndex();
        rotateOrientation(activity ,++index%4);
        saveRotateIndex(index);

    }

    public static void rotateOrientation(Activity activity , int index) {
        // A negative index gives a negative remainder (e.g. -2 % 4 is -2), matches no case and
        // leaves the orientation unchanged.
        switch (index%4) {                                // 这四个顺着看而且连贯，也可以体现出一个的意思是90度
            case 0: activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖直向上
                break;
            case 1: activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);  // 横向向右
                break;
            case 2: activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // 竖直向下
                break;
            case 3: activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 横向向左
                break;
        }
    }

    public static void recoverOrientation(Activity activity) {
        int index = getRotateIndex();
        // A stored -1 is treated as nothing saved, and the current orientation is left as it is.
        if (index == -1)
            return;
        rotateOrientation(activity ,index);
    }

    public static int getRotateIndex() {
        ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return manager.getScreenRotateIndex();
    }

    public static void saveRotateIndex(int index) {
        ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        manager.setScreenRotateIndex(index);
    }

}
