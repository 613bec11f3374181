/*
 * Queues a new SetRegisteredAction on every handle call, whatever the immediate flag or data, with
 * no interval check and no result observer attached.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IHandler;

public class SetRegisteredHandler extends HandlerBase implements IHandler {

	public SetRegisteredHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {
		ActionBase action = new SetRegisteredAction();
		actionPool.addIfNonExists(action);
	}
}
