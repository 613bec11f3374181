/*
 * Throttles SynchronizeFaceDataBaseAction to at most one non-immediate queueing per 24 hours.
 * Immediate requests always queue it, and a failed run changes the timestamp the check uses.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeFaceDataBaseActionHandler extends HandlerBase implements IResultObserver {

    /**
     * The epoch start makes the first handle call pass the age check.
     */
    private volatile Date lastTime = new Date(0);
    /**
     * 24 hours in milliseconds: 86,400,000, which still fits in an int.
     */
    private static final int INTERVAL = 1000 * 60 * 60 * 24;

    public SynchronizeFaceDataBaseActionHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date requiredTime = new Date(now.getTime() - INTERVAL);
        // Runs only when lastTime is strictly older than 24 hours. Unlike the hourly handler, a
        // lastTime exactly on the boundary does not yet qualify.
        if (imediately || requiredTime.compareTo(lastTime) > 0) {
            lastTime = now;
            ActionBase action = new SynchronizeFaceDataBaseAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        if (result == false) {//不成功
            // After a failure, lastTime takes the value DateUtil.getRandomDate returns for
            // INTERVAL, which shifts the next daily run.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }
}
