/*
 * Declares a Canvas-drawn animation that steps forward or back, with isToNext reporting a boolean
 * flag.
 */
package cn.renleno.www.player.global.interfaces;

import android.graphics.Canvas;

public interface IAnimation {
    boolean isToNext();
    void onDraw(Canvas canvas);
    void toNext();
    void toPrevious();
}
