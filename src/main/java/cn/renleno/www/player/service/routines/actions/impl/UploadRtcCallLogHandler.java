/*
 * Queues an UploadRtcCallLogAction when called immediately or when more than an hour has passed
 * since lastTime, and observes its result. lastTime starts at the epoch, so the first call always
 * queues. For example, with lastTime at t, a non-immediate call at t+30 min is skipped, while one
 * at t+61 min has expiredAt at t+1 min, which is after t, so it queues.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class UploadRtcCallLogHandler extends HandlerBase implements IResultObserver {
	/**
	 * One hour in milliseconds, subtracted from the current time to get the expiry threshold.
	 */
	private static final int INTERVAL = 3600000;
	private volatile Date lastTime = new Date(0);

	public UploadRtcCallLogHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, java.lang.String message) {
		Date now = new Date();
		Date expiredAt = new Date(now.getTime() - INTERVAL);
		if (imediately || expiredAt.compareTo(lastTime) > 0) {
			lastTime = now;
			ActionBase action = new UploadRtcCallLogAction(message);
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}

	@Override
	public void result(IAction action, boolean result) {
		if(!result) {
			// A failed run resets lastTime to now, so the next non-immediate attempt waits another
			// full hour.
			lastTime = new Date();
		}
	}

}
