/*
 * Declares an element view lifecycle (setElement, prepare, play, pause, stop, release), Canvas
 * drawing, action handling and service-idle tracking, plus typed lookups of child views and of an
 * enclosing container.
 */
package cn.renleno.www.player.global.interfaces;

import android.graphics.Canvas;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;

import java.util.List;

public interface IElementView {

    void setElement(Element e);

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    boolean doAction(ActionData mydata);

    void doDraw(Canvas canvas);

    boolean topMost();

    boolean isServiceIdle();
    void updateServiceTime();
    /**
     * The default body is empty, so implementers need not override it.
     */
    default void initDataFromWebJs() {}

    <T> List<T> getChildrenByType(final Class<T> typeClazz);
    <T> T getFatherContainerByType(final Class<T> typeClazz);

    void setVisibilityRecursion(final int value);
}
