/*
 * Callback contract for handlers that receive a key code with its KeyEvent.
 */
package cn.renleno.www.player.keycode;

import android.view.KeyEvent;

public interface IKeyHandler {
    void onKeyEvent(int keyCode, KeyEvent event);
}
