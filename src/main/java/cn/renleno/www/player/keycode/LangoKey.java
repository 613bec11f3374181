/*
 * Maps function keys F1 to F7 to SOS button reports. On key release, if a device listener is
 * registered and the player code is an RTC terminal, each of these keys becomes a wm_sos_button
 * event that carries its number as a string.
 */
package cn.renleno.www.player.keycode;

import android.util.Log;
import android.view.KeyEvent;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.providers.PlayerProvider;

class LangoKey implements IKeyHandler{
    /**
     * LANGO按键键值:131至137
     */
    public static IKeyHandler getKeyHandler(){
        // The handler holds no state, so a new instance per call behaves the same as a shared one.
        return new LangoKey();
    }


    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so one press-and-release produces one report rather than two.
        if (event.getAction() != KeyEvent.ACTION_UP)
            return;
        Log.e("gggg","LangoKey onKeyEvent keyCode " + keyCode + ", event " + event.getAction());
        PlayerProvider.DeviceListener deviceListener = PlayerProvider.getDeviceListener();
        // Both checks run on every event, so a listener registered later, or a changed player
        // code, applies to the next key; when either check fails the key is dropped.
        if (deviceListener != null && PlayerCode.isRtcTerminal(DataProvider.getInstance().getPlayerCode())) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_F1:
                    deviceListener.dealDeviceListener("wm_sos_button", "1");
                    break;
                case KeyEvent.KEYCODE_F2:
                    deviceListener.dealDeviceListener("wm_sos_button", "2");
                    break;
                case KeyEvent.KEYCODE_F3:
                    deviceListener.dealDeviceListener("wm_sos_button", "3");
                    break;
                case KeyEvent.KEYCODE_F4:
                    deviceListener.dealDeviceListener("wm_sos_button", "4");
                    break;
                case KeyEvent.KEYCODE_F5:
                    deviceListener.dealDeviceListener("wm_sos_button", "5");
                    break;
                case KeyEvent.KEYCODE_F6:
                    deviceListener.dealDeviceListener("wm_sos_button", "6");
                    break;
                case KeyEvent.KEYCODE_F7:
                    deviceListener.dealDeviceListener("wm_sos_button", "7");
                    break;
                default:
                    break;
            }
        }
    }
}
