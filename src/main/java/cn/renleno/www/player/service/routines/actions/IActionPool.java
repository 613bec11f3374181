/*
 * Queue of pending actions that handlers add to and that is read with get and remove.
 */
package cn.renleno.www.player.service.routines.actions;

public interface IActionPool {

    String getName();

    void add(IAction action);
    void addIfNonExists(IAction action);
    void addReplace(IAction action);

    void addFirstIfNonExists(IAction action);

    IAction get();

    void remove(IAction action);

    void clear();
}
