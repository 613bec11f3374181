/*
 * Declares a key handler that returns true once it consumes a key.
 */
package cn.renleno.www.player.activity.base.interfaces;

import android.view.KeyEvent;

/**
 * 说明：拦截设置界面的按键监听 <br>
 */
public interface onKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);

}
