/*
 * Receives an action object and reports the outcome as a boolean.
 */
package cn.renleno.www.playercomponents.core;

/**
 * 功能描述：当前界面动作监听适配器
 */
public interface IActionAdpater {

    boolean onAction(Object action);
}
