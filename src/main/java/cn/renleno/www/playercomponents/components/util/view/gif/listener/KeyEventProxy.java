package cn.renleno.www.playercomponents.components.util.view.gif.listener;

import android.text.Editable;
import android.view.KeyEvent;

/**
 * 键盘事件代理
 */
public interface KeyEventProxy {

    /**功能键事件*/
    public boolean onKeyEvent(KeyEvent event, Editable editable);

}
