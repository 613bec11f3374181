/*
 * Schedules APK update checks. A check runs every two hours normally, every ten minutes while the
 * shared isNotIdle flag is set, and at once on an immediate request.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Date;

public class UpdateApkHandler extends HandlerBase implements IResultObserver {

    private volatile Date lastTime = new Date(0);
    private static final int INTERVAL = 7200000;
    private static final int INTERVAL_1 = 600000;
    /**
     * Public and static, so every handler instance shares one flag. A successful update check
     * clears it.
     */
    public static boolean isNotIdle = false;

    public UpdateApkHandler(IActionPool actionPool) {
        super(actionPool);
    }

    @Override
    public void handle(boolean imediately, String data) {
        Date now = new Date();
        Date date = new Date(now.getTime() - INTERVAL);
        Date date1 = new Date(now.getTime() - INTERVAL_1);

        // Example: with lastTime at 12:00 and a call at 12:15, the two-hour date is 10:15 and
        // fails the test. With isNotIdle set, date1 is 12:05, which is after lastTime, so the
        // action is queued.
        if (imediately || date.compareTo(lastTime) > 0 || (isNotIdle && date1.compareTo(lastTime) > 0)) {
            lastTime = now;
            ActionBase action = new UpdateApkAction();
            action.setResultObserver(this);
            actionPool.addIfNonExists(action);
        }
    }

    @Override
    public void result(IAction action, boolean result) {
        if (!result) {
            // On failure, lastTime is taken from DateUtil.getRandomDate(INTERVAL) rather than from
            // now or the epoch.
            lastTime = DateUtil.getRandomDate(INTERVAL);
        } else {
            isNotIdle = false;
        }
    }
}
