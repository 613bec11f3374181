/*
 * Queues a GetPlayerInformationAction at most once an hour unless handle is called with the
 * immediate flag. After a failed run, the throttle timestamp is replaced by
 * DateUtil.getRandomDate, so handle and the result callback both work through lastTime.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class GetPlayerInformationHandler extends HandlerBase implements IResultObserver {
    private volatile Date lastTime;

    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000.
     */
    private final static int INTERVAL = 1000*60 * 60;

    public GetPlayerInformationHandler(IActionPool actionPool) {
        super(actionPool);
        lastTime = new Date(0);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date dt = new Date(now.getTime() - INTERVAL);
        // Fires when lastTime is more than an hour old. At 12:00, a last run at 10:59 qualifies
        // but one at 11:30 does not. lastTime starts at the epoch, so the first call fires.
        if (imediately || dt.compareTo(lastTime) > 0) {
            lastTime = now;
            ActionBase action = new GetPlayerInformationAction();
            action.setResultObserver(this);
            this.actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        if (!result) {
            // A success leaves lastTime at the moment handle queued the action; a failure hands
            // the next allowed time to getRandomDate.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }
}
