/*
 * Each handle call builds a new UpdateScreenTimeAction and offers it to the action pool through
 * addIfNonExists. Both arguments are ignored.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IHandler;

/**
 * 更新定时开关屏处理者
 */

public class UpdateScreenTimeHandler extends HandlerBase implements IHandler {

    /**
     * create a action handler with specific action pool
     *
     * @param actionPool
     */
    public UpdateScreenTimeHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        // No data is passed in, because the action reads the current schedule itself when it runs.
        ActionBase action=new UpdateScreenTimeAction();
        actionPool.addIfNonExists(action);
    }
}
