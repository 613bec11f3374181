/*
 * Told whether an action's work succeeded, with the action passed along.
 */
package cn.renleno.www.player.service.routines.actions;

public interface IResultObserver {
    void result(IAction action, boolean result);
}
