/*
 * Queues a SynchronizeLedInformationAction at most once an hour unless forced, and after a failure
 * moves lastTime to a value from DateUtil. handle and result share the volatile lastTime, so a
 * write in result reaches the next handle call.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeLedInformationHandler extends HandlerBase implements IResultObserver {
	/* 控制 同步事件 的发起频率 */
	private static final int INTERVAL = 60 * 60 * 1000;
	/**
	 * Starting at the epoch lets the first call through.
	 */
	private volatile Date lastTime = new Date(0);

	public SynchronizeLedInformationHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date diff = new Date(now.getTime() - INTERVAL);
		// With lastTime = T, a call at T + 1,800,000 gives diff T - 1,800,000 and is skipped; from
		// T + 3,600,001 on it queues.
		if (imediately || diff.compareTo(lastTime) > 0) {
			// Stamped before queuing, so repeated calls are held back while the action is pending.
			lastTime = now;
			ActionBase action = new SynchronizeLedInformationAction();
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}

	@Override
	public void result(IAction action, boolean isSuccess) {
        if (!isSuccess) {
            // After a failure, lastTime becomes whatever DateUtil.getRandomDate returns for the
            // interval, and the next unforced call must come more than an hour after that value.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        }
	}
}
