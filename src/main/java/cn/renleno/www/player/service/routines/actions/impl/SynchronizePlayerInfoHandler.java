/*
 * Queues SynchronizePlayerInfoAction at most once per hour unless the caller forces it. The
 * handler sets itself as the action's result observer, so a failed run moves when the next one is
 * due.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class SynchronizePlayerInfoHandler extends HandlerBase implements IResultObserver {

    /**
     * Reassigned from DateUtil.GetRandomTime with a three-hour and a one-hour argument, in the
     * constructor and on every enqueue. The due check in handle uses INTERVAL instead.
     */
    private long interval = 1000 * 60 * 60 * 3;
    private static final int INTERVAL = 1000 * 60 * 60;
    /**
     * Starts at the epoch, so the first handle call always enqueues.
     */
    private volatile Date lastTime = new Date(0);

    public SynchronizePlayerInfoHandler(IActionPool actionPool) {
        super(actionPool);
        interval = DateUtil.GetRandomTime(1000 * 60 * 60 * 3, INTERVAL);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date date = new Date(now.getTime() - INTERVAL);
        // lastTime is set before the action is queued, so calls within the next hour are skipped
        // even while the action is pending.
        if (imediately || date.compareTo(lastTime) > 0) {
            lastTime = now;
            interval = DateUtil.GetRandomTime(1000 * 60 * 60 * 3, INTERVAL);
            ActionBase action = new SynchronizePlayerInfoAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean success) {
        // On failure lastTime ends up as the date DateUtil.getRandomDate derives from INTERVAL.
        // The assignment of now just before it is overwritten at once.
        if (!success) {
            lastTime = new Date();
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }
}
