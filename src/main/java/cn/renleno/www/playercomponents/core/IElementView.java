/*
 * Contract for a drawable element: it takes an Element, exposes prepare, play, pause, stop and
 * release, draws on a Canvas, and answers actions with a boolean.
 */
package cn.renleno.www.playercomponents.core;

import android.graphics.Canvas;

import cn.renleno.www.models.programdata.ActionData;

public interface IElementView {
    void setElement(Element element);

    void prepare();

    void play();

    void stop();

    void release();

    void pause();

    void initDataFromWebJs();

    void doDraw(Canvas canvas);

    boolean doAction(ActionData actdata);

    boolean topMost();

    boolean isServiceIdle();

    void updateServiceTime();
}
