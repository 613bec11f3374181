/*
 * Makes a PopupWindow add its window with a fixed set of layout flags. On KitKat and later it
 * replaces the popup's private window manager field with a dynamic proxy that forwards every call
 * to the real manager and changes only addView. The flags take effect only if this runs before the
 * popup is shown, because showing is when the popup adds its view.
 */
package cn.renleno.www.player.utils.view;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ViewUtil {

    public static void popAsBeforeShow(PopupWindow popupWindow){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                WindowManager mWindowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                final WindowManager finalMWindowManager = mWindowManager;
                // Proxy the popup's WindowManager so the window flags can be overridden when it is added
                WindowManager wm = (WindowManager) Proxy.newProxyInstance(
                        mWindowManager.getClass().getClassLoader(),
                        mWindowManager.getClass().getInterfaces(),
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                if ("addView".equalsIgnoreCase(method.getName())) {
                                    // addView(view, params) passes the layout params as its second
                                    // argument. The whole flags field is replaced rather than
                                    // combined, so any flags the popup set itself are dropped.
                                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) args[1];
                                    layoutParams.flags = 8815144;
                                    args[1] = layoutParams;
                                }
                                return method.invoke(finalMWindowManager, args);
                            }
                        });
                // The field is found by its private name. If it is missing, the exception lands in
                // the catch and the popup keeps its own manager.
                Field field = PopupWindow.class.getDeclaredField("mWindowManager");
                field.setAccessible(true);
                field.set(popupWindow, wm);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
