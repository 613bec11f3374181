/*
 * Declares a single callback that asks for the call log to be refreshed.
 */
package cn.renleno.www.playercomponents.listeners;

public interface IUpdateCallLog {
    void updateCallLog();
}
