/*
 * Contract for objects that receive a key code together with its KeyEvent.
 */
package cn.renleno.www.player.services.keycode;

import android.view.KeyEvent;

public interface IKeyHandler {
    void onKeyEvent(int keyCode, KeyEvent event);
}
