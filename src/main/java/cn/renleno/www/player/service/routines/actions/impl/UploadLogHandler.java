/*
 * Turns an upload-log message into an UploadLogAction, queues it through the pool's addIfNonExists
 * only when the call is immediate, and registers itself as observer of that action's result.
 * lastTime records the last queue time and is replaced with a random date from DateUtil on a
 * failed result.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class UploadLogHandler extends HandlerBase implements IResultObserver {
	/**
	 * Thirty minutes in milliseconds, also passed to DateUtil.getRandomDate when a run fails.
	 */
	private static final int INTERVAL = 1800000;
	private volatile Date lastTime = new Date(0);

	public UploadLogHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, java.lang.String message) {
		Date now = new Date();
		Date expiredAt = new Date(now.getTime() - INTERVAL);
		// Non-immediate calls queue nothing. The action is built with the raw message, which it
		// parses itself.
		if (imediately) {
			lastTime = now;
			ActionBase action = new UploadLogAction(message);
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}

	@Override
	public void result(IAction action, boolean result) {
		// Only failures touch lastTime. A successful run leaves the time set when the action was
		// queued.
		if(!result) {
			lastTime = DateUtil.getRandomDate(INTERVAL);
		}
	}

}
