/*
 * Holds the pool that subclasses queue their actions into.
 */
package cn.renleno.www.player.service.routines.actions;

public abstract class HandlerBase implements IHandler {

    protected IActionPool actionPool;

    public HandlerBase(IActionPool actionPool) {
        this.actionPool = actionPool;
    }
}
