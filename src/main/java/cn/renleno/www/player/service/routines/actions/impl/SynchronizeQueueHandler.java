/*
 * Queues a SynchronizeQueueAction at most once an hour unless forced, and lets the next call
 * through at once after a failure. handle and result share the volatile lastTime.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeQueueHandler extends HandlerBase implements IResultObserver {
	/* 控制 同步事件 的发起频率 */
	private static final int INTERVAL = 60 * 60 * 1000;
	/**
	 * Starting at the epoch lets the first call through.
	 */
	private volatile Date lastTime = new Date(0);

	public SynchronizeQueueHandler (IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date diff = new Date(now.getTime() - INTERVAL);
		// With lastTime = T, a call at T + 1,800,000 gives diff T - 1,800,000 and is skipped; from
		// T + 3,600,001 on it queues.
		if (imediately || diff.compareTo(lastTime) > 0) {
			// Stamped before queuing, so calls arriving while the action is pending are held back.
			lastTime = now;
			ActionBase action = new SynchronizeQueueAction();
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}

	@Override
	public void result(IAction action, boolean isSuccess) {
		if (!isSuccess) {
			// Back to the epoch so the next unforced call retries straight away.
			lastTime = new Date(0);
		}
	}
}
