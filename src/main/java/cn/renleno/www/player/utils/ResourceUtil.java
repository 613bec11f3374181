/*
 * Resolves resource IDs through the application context returned by
 * LauncherApplication.getAppContext, so callers need no Context of their own. Every call needs
 * that context to have been set first.
 */
package cn.renleno.www.player.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.renleno.www.player.applicaton.LauncherApplication;

public class ResourceUtil {

    public static String getString(int id) {
        Context cx = LauncherApplication.getAppContext();
        return cx.getString(id);
    }

    public static String[] getStringArray(int id) {
        return LauncherApplication.getAppContext().getResources().getStringArray(id);
    }

    public static int getColor(int id) {
        return LauncherApplication.getAppContext().getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return LauncherApplication.getAppContext().getResources().getDrawable(id);
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels for the current display,
     * rounding the value.
     */
    public static int getDimen(int id) {
        return LauncherApplication.getAppContext().getResources().getDimensionPixelSize(id);
    }
}
