/*
 * Singleton entry point for external-device key events. Each event is logged, then forwarded to a
 * new LangoKey handler, but only when ScreenCapturer.isLango351 returns true for the app context.
 */
package cn.renleno.www.player.keycode;

import android.util.Log;
import android.view.KeyEvent;

import cn.renleno.www.player.global.util.ScreenCapturer;
import cn.renleno.www.player.applicaton.LauncherApplication;

public class ExtDeviceKeyHandler implements IKeyHandler {
    private ExtDeviceKeyHandler(){}

    public static ExtDeviceKeyHandler getInstance(){
        return Holder.EXTERNAL_DEVICE_HELPER;
    }

    /**
     * Holder idiom: class initialization builds the instance on the first getInstance call.
     */
    private static class Holder{
        private static final ExtDeviceKeyHandler EXTERNAL_DEVICE_HELPER = new ExtDeviceKeyHandler();
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        Log.e("ExtDeviceKeyHandler","onKeyEvent keyCode " + keyCode + ", event " + event.getAction());
        if (ScreenCapturer.isLango351(LauncherApplication.getAppContext(), true)){
            LangoKey.getKeyHandler().onKeyEvent(keyCode, event);
        }
    }
}
