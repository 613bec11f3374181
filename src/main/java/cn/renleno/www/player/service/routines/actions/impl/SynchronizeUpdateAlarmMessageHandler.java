/*
 * Turns each incoming alarm message into a SynchronizeUpdateAlarmMessageAction and offers it to
 * the action pool.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;

public class SynchronizeUpdateAlarmMessageHandler extends HandlerBase {

    public SynchronizeUpdateAlarmMessageHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean immediately, String data) {
        // There is no time throttle and no result observer: every call builds a new action
        // carrying the given data.
        ActionBase actionBase = new SynchronizeUpdateAlarmMessageAction(data);
        actionPool.addIfNonExists(actionBase);
    }
}
