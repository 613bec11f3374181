/*
 * Lifecycle of a view bound to an Element, plus drawing into a canvas it is given.
 */
package cn.renleno.www.playercomponents.core;

import android.graphics.Canvas;

public interface IBaseView {
    void setElement(Element element);
    void play();
    void pause();
    void stop();
    void release();
    void doScreenPrt(Canvas canvas);
}
