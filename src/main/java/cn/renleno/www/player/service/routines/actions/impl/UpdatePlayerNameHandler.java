/*
 * Queues a player-name update every time it is called, with no throttle.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;

public class UpdatePlayerNameHandler extends HandlerBase {

    public UpdatePlayerNameHandler(IActionPool actionPool) {
        super(actionPool);
    }

    //string: no mean
    @Override
    public void handle(boolean imediately, String data) {

        // No result observer is set, so a failed update is not signalled back to this handler.
        ActionBase action = new UpdatePlayerNameAction();
        actionPool.addIfNonExists(action);
    }
}
