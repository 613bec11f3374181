/*
 * Declares a view that takes an Element, has play, pause, stop and release calls, and draws onto a
 * Canvas through doScreenPrt.
 */
package cn.renleno.www.player.global.interfaces;

import android.graphics.Canvas;

import cn.renleno.www.player.global.Element;

public interface IBaseView {
    public void setElement(Element e);

    void play();

    void pause();

    void stop();

    void release();

    void doScreenPrt(Canvas canvas);
}
