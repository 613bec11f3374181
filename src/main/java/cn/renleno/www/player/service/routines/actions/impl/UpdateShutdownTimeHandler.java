/*
 * Queues a shutdown-time upload on every call, with no interval check.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IHandler;

public class UpdateShutdownTimeHandler extends HandlerBase implements IHandler {

    public UpdateShutdownTimeHandler(IActionPool actionPool) {
        super(actionPool);
    }

    //string: no mean
    @Override
    public void handle(boolean imediately, String data) {
        // No result observer is attached, so a failed upload is not reported back here and nothing
        // in this class schedules it again.
        ActionBase action = new UpdateShutdownTimeAction();
        actionPool.addIfNonExists(action);
    }
}
