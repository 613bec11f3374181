/*
 * Queues at most one program synchronisation per hour unless asked to run immediately, and arms
 * itself to run again when a sync fails.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeProgramHandler extends HandlerBase implements IResultObserver {

    private volatile Date lastTime = new Date(0);
    private static final int INTERVAL = 3600000;

    public SynchronizeProgramHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date date = new Date(now.getTime() - INTERVAL);

        // Example: with lastTime at 10:00, a call at 10:30 gives a date of 9:30, which is not
        // after lastTime, so nothing runs; at 11:01 the date is 10:01 and the action is queued. An
        // immediate call first runs ClearResourceAction.clearPicassoCache.
        if (imediately || date.compareTo(lastTime) > 0) {
            if(imediately)
                ClearResourceAction.clearPicassoCache();

            lastTime = now;
            ActionBase action = new SynchronizeProgramAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }


    @Override
    public void result(IAction action, boolean result) {
        if (!result) {
            // Setting lastTime to epoch time makes the next handle call schedule a new sync.
            lastTime = new Date(0);
        }
    }
}
