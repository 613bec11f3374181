package cn.renleno.www.playercomponents.components.util.view.gif.span;

import android.text.Spannable;

/**
 * 断裂 span，middle span
 */
public interface BreakableSpan {

    /**是否断裂*/
    public boolean isBreak(Spannable text);
}
