/*
 * Receives progress text that an action reports while it runs.
 */
package cn.renleno.www.player.service.routines.actions;

public interface IOutputObserver {
    void output(String info);
}
