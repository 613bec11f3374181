/*
 * A drawing hook, steps forward and backward, and a query for the current direction.
 */
package cn.renleno.www.playercomponents.core;

import android.graphics.Canvas;

public interface IAnimation {
    void onDraw(Canvas canvas);

    void toNext();

    void toPrevious();
    boolean isToNext();
}
