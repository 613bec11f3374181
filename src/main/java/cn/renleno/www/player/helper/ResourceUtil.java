/*
 * Static helpers that look up Android resource ids through the application context from
 * LauncherApplication.getAppContext(), so callers need no Context of their own. That context must
 * exist before any of these helpers is called.
 */
package cn.renleno.www.player.helper;

import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import cn.renleno.www.player.applicaton.LauncherApplication;

public class ResourceUtil {
    public static String getString(@StringRes int resId) {
        return LauncherApplication.getAppContext().getString(resId);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return LauncherApplication.getAppContext().getResources().getStringArray(id);
    }

    public static int getColor(@ColorRes int color) {
        return LauncherApplication.getAppContext().getResources().getColor(color);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return LauncherApplication.getAppContext().getResources().getDrawable(id);
    }

    /**
     * Returns the dimension as whole pixels for the current display metrics; for example, 10dp at
     * density 1.5 gives 15.
     */
    public static int getDimen(@DimenRes int id){
        return LauncherApplication.getAppContext().getResources().getDimensionPixelSize(id);
    }
}
