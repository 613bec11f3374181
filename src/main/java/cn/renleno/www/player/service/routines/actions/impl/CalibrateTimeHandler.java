/*
 * Schedules clock calibration at most once per half hour unless an immediate run is asked for.
 * handle queues a new CalibrateTimeAction when the last start is older than the interval, and
 * result clears the timestamp after a failure so the next handle call queues again at once.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class CalibrateTimeHandler extends HandlerBase implements IResultObserver {
	
	private static final int INTERVAL = 30 * 60 * 1000;//半小时校时一次
	/**
	 * This starts at the epoch, so the first handle call always passes the age check.
	 */
	private volatile Date lastTime = new Date(0);
	
	public CalibrateTimeHandler(IActionPool actionPool) {
		super(actionPool);
	}
	
	public void handle(boolean imediately, String data) {
		Date now = new Date();
		Date oldTime = new Date(now.getTime() - INTERVAL); 
		if (imediately || oldTime.compareTo(lastTime) > 0) {
			// The timestamp is stamped before the action runs, so calls within the next half hour
			// are skipped even while this run is still in progress.
			lastTime = now;
			CalibrateTimeAction action = new CalibrateTimeAction();
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}
	
	public void result(IAction action, boolean result) {
		if (!result) {
			// Resetting to the epoch makes the next handle call pass the age check no matter how
			// recently the failed run began.
			lastTime = new Date(0);
		}
	}

}
