/*
 * Turns each handle call into a new SynchronizeRealDataAction that carries the data string as its
 * record id. handle and result share the volatile lastTime.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeRealDataHandler extends HandlerBase implements IResultObserver {
	// negative interval: the threshold lies in the future, so every call starts an action
	private static final int INTERVAL = -694967296;
	private volatile Date lastTime = new Date(0);
	public SynchronizeRealDataHandler(IActionPool actionPool) {
		super(actionPool);
	}
	@Override
	public void handle(boolean imediately, String data) {
		Date now = new Date();
		// getTime() returns a long, so the subtraction is done in long arithmetic: diff is now
		// plus 694,967,296 ms, which is later than any earlier stamp or the epoch.
		Date diff = new Date(now.getTime() - INTERVAL);
        if (imediately || diff.compareTo(lastTime) > 0) {
            lastTime = now;
            ActionBase action = new SynchronizeRealDataAction(data);
            action.setResultObserver(this);
            // Uses add rather than addIfNonExists; each action carries its own data id.
            actionPool.add(action);
        }
	}

	@Override
	public void result(IAction action, boolean isSuccess) {
		if (!isSuccess) {
			// Back to the epoch; given the negative interval, the next call passes the check
			// either way.
			lastTime = new Date(0);
		}
	}
}
