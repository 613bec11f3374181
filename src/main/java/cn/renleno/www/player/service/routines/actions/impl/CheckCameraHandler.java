/*
 * Queues at most one camera check per process, the first time handle is called with force set. The
 * static isCheck flag is set at that point and never reset in this class, so every later call,
 * forced or not, returns at once. lastTime is recorded on start and on a failed result but is not
 * read here.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

/*
* 检查开启Camera的软件是否有问题
*
* */
public class CheckCameraHandler extends HandlerBase implements IResultObserver {

    private volatile Date lastTime;

    /**
     * Static, so it is shared by every instance, including a fresh handler that ActionManager
     * builds after release.
     */
    private static boolean isCheck = false;

    public CheckCameraHandler(IActionPool actionPool) {
        super(actionPool);
        lastTime = new Date(0);
    }

    @Override
    public void handle(boolean force, String dataItemIds) {
        Date now = new Date();
        if (isCheck){
            return;
        }
        if (force) {
            isCheck = true;
            lastTime = now;
            ActionBase action = new CheckCameraAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        if (!result) {
            lastTime = new Date();
        }
    }
}
