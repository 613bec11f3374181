/*
 * Queues a ReportLedInformationAction when the last start is over an hour old, or at once when
 * asked. On failure, result sets the timestamp to the value from DateUtil.getRandomDate for the
 * interval, and that value decides when the next handle call will pass the age check.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class ReportLedInformationHandler extends HandlerBase implements IResultObserver {
    private static final int INTERVAL =1 * 60 * 60 * 1000;//一小时汇报一次
    /**
     * Starts at the epoch so the first handle call always queues a report.
     */
    private volatile Date lastTime = new Date(0);

    public ReportLedInformationHandler(IActionPool actionPool) {
        super(actionPool);
    }

    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date oldTime = new Date(now.getTime() - INTERVAL);
        if (imediately || oldTime.compareTo(lastTime) > 0) {
            // The timestamp is taken when the action is queued, not when it finishes. A slow run
            // still blocks new ones for the full hour.
            lastTime = now;
            ReportLedInformationAction action = new ReportLedInformationAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    public void result(IAction action, boolean result) {
        if (!result) {
            // Unlike CalibrateTimeHandler, a failure does not clear the timestamp to the epoch.
            // The retry time comes from the date this call returns.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }

}
