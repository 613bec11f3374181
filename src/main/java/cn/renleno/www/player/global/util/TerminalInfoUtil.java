package cn.renleno.www.player.global.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.services.command.SystemService;

import java.lang.reflect.Method;

public class TerminalInfoUtil {
    public static DisplayMetrics getDisplayMetrics(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display= wm.getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        display.getMetrics(localDisplayMetrics);
        return localDisplayMetrics;
    }

    /**
     * Returns the full panel size when getRealMetrics can be called. Otherwise it returns the
     * getMetrics values, which leave out system decorations.
     */
    public static DisplayMetrics getDisplayRealMetrics(Context context){
        Class c;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display= wm.getDefaultDisplay();

        // dm is filled first so it still holds usable values if the reflective call below fails.
        display.getMetrics(dm);
        // getRealMetrics is looked up by reflection
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dm;
    }

    public static String getDeviceId(Context context){
        return SystemService.getDeviceId(context);
    }

    public static String getDeviceIp(Context context){
        String ip = DataProvider.getInstance().getLocalIpAddress();
        return ip;
    }
}
