/*
 * Queues InitWorkAction at the front of the action pool, at most once every 10 seconds unless
 * handle is called with the immediate flag, until a run succeeds. A success sets the static
 * initDone flag; after that, handle returns immediately for every caller.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class InitWorkHandler extends HandlerBase implements IResultObserver {

    private volatile Date lastTime;
    /**
     * 10,000 ms between attempts.
     */
    private long interval = 1000 * 10;
    public static boolean initDone = false;

    public InitWorkHandler(IActionPool actionPool) {
        super(actionPool);
        this.lastTime = new Date(0);
    }

    @Override
    public void handle(boolean imediately, String data) {
        if (InitWorkHandler.initDone) {
            return;
        }
        Date now = new Date();
        Date dt = new Date(now.getTime() - this.interval);
        // For example, after an attempt at 12:00:00, a call at 12:00:05 is skipped and one at
        // 12:00:11 queues a new action.
        if (imediately || dt.compareTo(this.lastTime) > 0) {
            this.lastTime = now;
            ActionBase action = new InitWorkAction();
            action.setResultObserver(this);
            this.actionPool.addFirstIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        if (result) {
            InitWorkHandler.initDone = true;
        }
        if (!result) {
            // After a failure, the 10 s wait is counted from when the result arrived, not from
            // when the action was queued.
            lastTime = new Date();
        }
    }
}
