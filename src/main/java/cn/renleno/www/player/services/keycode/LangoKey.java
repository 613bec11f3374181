/*
 * Turns releases of keys F1 to F7 into SOS button notifications on the player's device listener.
 * Each event must be ACTION_UP, a listener must be registered, and the player code must be an RTC
 * terminal; only then is the key code matched.
 */
package cn.renleno.www.player.services.keycode;

import android.util.Log;
import android.view.KeyEvent;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.providers.PlayerProvider;

class LangoKey implements IKeyHandler {
    /**
     * Holds no state, so a new instance per call behaves the same as a shared one would.
     */
    public static IKeyHandler getKeyHandler(){
        return new LangoKey();
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Acting on release only reports each press once, rather than on both down and up.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            Log.e("gggg","LangoKey onKeyEvent keyCode " + keyCode + ", event " + event.getAction());
            PlayerProvider.DeviceListener deviceListener = PlayerProvider.getDeviceListener();
            if(deviceListener != null && PlayerCode.isRtcTerminal(DataProvider.getInstance().getPlayerCode())) {
                // Fn maps to the value "n" under "wm_sos_button", e.g. F3 sends ("wm_sos_button",
                // "3"); any other key code falls through with no call.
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
                }
            }
        }
    }
}
