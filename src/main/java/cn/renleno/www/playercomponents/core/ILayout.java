/*
 * Layout counterpart of IElementView's playback calls: it receives Elements through Do and reports
 * action and idle results as booleans.
 */
package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.programdata.ActionData;

public interface ILayout {
    void prepare();

    void play();

    void stop();

    void release();

    void pause();

    void Do(Element element);

    boolean doAction(ActionData actionData);

    boolean isServiceIdle();
}
