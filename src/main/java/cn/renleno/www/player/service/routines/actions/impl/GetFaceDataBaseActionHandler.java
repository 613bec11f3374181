/*
 * Throttles GetFaceDataBaseAction so that a non-immediate request queues it at most once per
 * INTERVAL. A failed run resets the timestamp the throttle compares against.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

/**
 * 获取人脸库处理器
 */
public class GetFaceDataBaseActionHandler extends HandlerBase implements IResultObserver {

    /**
     * Starts at the epoch, so the first handle call always passes the interval check.
     */
    private volatile Date lastTime = new Date(0);
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final int INTERVAL = 1000 * 60 * 60;

    public GetFaceDataBaseActionHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imedately, String data) {
        Date now = new Date();
        Date requiredTime = new Date(now.getTime() - INTERVAL);
        // Skips when lastTime lies within the last hour: a run queued 20 minutes ago blocks a
        // non-immediate call, while an immediate call always passes.
        if (!imedately && lastTime.after(requiredTime)) {
            return;
        }
        lastTime = now;
        ActionBase action = new GetFaceDataBaseAction();
        action.setResultObserver(this);
        actionPool.addIfNonExists(action);
    }

    @Override
    public void result(IAction action, boolean result) {
        if (result == false) {//不成功
            // On failure, lastTime becomes whatever DateUtil.getRandomDate returns for INTERVAL,
            // which decides when the next non-immediate call may queue a new action.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
    }
}
