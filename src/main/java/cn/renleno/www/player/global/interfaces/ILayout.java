package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;

/**
 * Layout lifecycle. Do(Element) carries an element into the layout.
 */
public interface ILayout {
    /**
     * 进入节目后执行初始化
     */
    void prepare();
    /**
     * 播放方法
     */
    void play();
    /**
     * 暂停方法
     */
    void pause();
    /**
     * 停止方法
     */
    void stop();
    /**
     * 执行体
     * @param element
     */
    void Do(Element element);
    /**
     * 释放方法
     */
    void release();
    /**
     * 动作方法，用于执行外部操作，如切换节目
     * @param actionData
     * @return
     */
    boolean doAction(ActionData actionData);

    /**
     * Has no doc comment; returns whether the layout reports itself idle.
     */
    boolean isServiceIdle();
}
