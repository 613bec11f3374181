/*
 * Turns incoming reminder data into a FoGangMessageRemindAction and adds it to the shared action
 * pool.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;

public class FoGangMessageRemindHandler extends HandlerBase {
    public FoGangMessageRemindHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean immediately, String data) {
        ActionBase actionBase = new FoGangMessageRemindAction(data);
        // The immediately flag is unused, and data goes to the action unparsed.
        actionPool.addIfNonExists(actionBase);
    }
}
