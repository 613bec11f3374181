/*
 * Queues a system config sync when asked to run immediately, or when an hour has passed since the
 * last one was queued.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeSystemConfigHandler extends HandlerBase implements IResultObserver {

    private volatile Date lastTime = new Date(0);
    /**
     * 3600000 ms is one hour. lastTime is set when the action is queued, not when it finishes.
     */
    private long interval =3600000;

    public SynchronizeSystemConfigHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date date = new Date(now.getTime() - interval);

        if (imediately || date.compareTo(lastTime) > 0) {
            lastTime = now;
            ActionBase action = new SynchronizeSystemConfigAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }


    /**
     * Failures do not reset lastTime, so after a failed sync the next one waits the full hour
     * unless it is requested immediately.
     */
    @Override
    public void result(IAction action, boolean result) {
    }
}
