/*
 * Maps remote-control key codes to command words (ok, play, pause, next, previous, forward,
 * backward, volumeup, volumedown). Each code is logged under the tag dialog_layout before it is
 * mapped.
 */
package cn.renleno.www.playercomponents.util;

import android.util.Log;
import android.view.KeyEvent;

public class KeyTranslateUtil {

    /**
     * 根据keyEvent的value 转化成 string
     */
    public static String translateKeytoString(int keyCode) {
        Log.v("dialog_layout","key:"+keyCode);
        String keyString = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyString = "ok";
                break;
            // The digit keys stand for media commands: 1 is play, 2 pause, 3 backward, 4 forward,
            // 5 volume down and 6 volume up.
            case KeyEvent.KEYCODE_1:
                keyString = "play";
                break;
            case KeyEvent.KEYCODE_2:
                keyString = "pause";
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                keyString = "next";
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                keyString = "previous";
                break;
            case KeyEvent.KEYCODE_4:
                keyString = "forward";
                break;
            case KeyEvent.KEYCODE_3:
                keyString = "backward";
                break;
            case KeyEvent.KEYCODE_6:
                keyString = "volumeup";
                break;
            case KeyEvent.KEYCODE_5:
                keyString = "volumedown";
                break;
            // Any other key code leaves keyString null, so callers get null for unmapped keys.
            default:
                break;
        }
        return keyString;
    }
}
