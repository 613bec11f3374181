/*
 * Queues an IP-change check at most once a minute unless forced, and drops it if one is already
 * queued. lastTime starts at the epoch, so the first call always queues. For example, with
 * lastTime at 10:00:00, a call at 10:00:30 computes ago as 09:59:30 and is skipped, while a call
 * at 10:01:01 gives 10:00:01 and queues.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

/*
* 检查本机IP是否变化，如果变化，重新刷新播放器的信息
*
* */
public class CheckIpChangeHandler extends HandlerBase implements IResultObserver {

    private long interval = 1000 * 60;
    private volatile Date lastTime;

    public CheckIpChangeHandler(IActionPool actionPool) {
        super(actionPool);
        lastTime = new Date(0);
    }

    @Override
    public void handle(boolean force, String dataItemIds) {
        Date now = new Date();
        Date ago = new Date(now.getTime() - interval);
        if (force || ago.compareTo(lastTime) > 0) {
            lastTime = now;
            ActionBase action = new CheckIpChangeAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        // A failed check restarts the minute from the moment it finished, so the next unforced
        // attempt waits a full interval.
        if (!result) {
            lastTime = new Date();
        }
    }
}
