/*
 * Schedules ReportPlayerInformationAction at most once per hour unless the caller forces it. The
 * handler sets itself as the action's result observer, so a failed report changes when the next
 * one is due.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class ReportPlayerInformationHandler extends HandlerBase implements IResultObserver {

    /**
     * One hour in milliseconds.
     */
    private static final int INTERVAL = 3600000;
    /**
     * Starts at the epoch, so the first handle call always enqueues: now minus one hour is after
     * 1970.
     */
    private volatile Date lastTime = new Date(0);

    public ReportPlayerInformationHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date date = new Date(now.getTime() - INTERVAL);
        if (imediately || date.compareTo(lastTime) > 0) {
            // lastTime is set before the action is queued, so calls within the next hour are
            // skipped even while this action is still pending.
            lastTime = now;
            ActionBase action = new ReportPlayerInformationAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean success) {
        if (!success) {
            // On failure lastTime is replaced with the date DateUtil.getRandomDate derives from
            // INTERVAL, which moves the point where the hourly check next passes.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }
}
