/*
 * Queues SynchronizeCardInfoAction once per day, plus whenever forced. After each run, INTERVAL is
 * reset to the time left until the next local midnight. The next handle call after midnight then
 * finds the action due. A failed run clears lastTime, so the next call queues the action again.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Calendar;
import java.util.Date;

public class SynchronizeCardInfoHandler extends HandlerBase implements IResultObserver {

	/**
	 * Static and reassigned on every run, so all instances share it. It starts at one hour but
	 * only matters after the first run, because lastTime starts at the epoch.
	 */
	private static long INTERVAL = 1000 * 60 * 60;
    private volatile Date lastTime = new Date(0);

	public SynchronizeCardInfoHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {

		Date now = new Date();
		Date date = new Date(now.getTime() - INTERVAL);
		// Due when lastTime is more than INTERVAL before now, i.e. once the midnight computed at
		// the last run has passed.
		if (imediately || date.compareTo(lastTime) > 0) {

			lastTime = now;
			// E.g. a run at 22:00 sets INTERVAL to about two hours, so calls before 00:00 are
			// skipped and the first call after it queues the action.
			INTERVAL = remainingTime4nowTime(now.getTime()); // 第二天00:00:00
			ActionBase action = new SynchronizeCardInfoAction();
			action.setResultObserver(this);
			actionPool.addIfNonExists(action);
		}
	}

	@Override
	public void result(IAction action, boolean success) {
		if (!success) {
			// Resetting to the epoch makes the due check pass on the next handle call, whatever
			// INTERVAL holds.
			lastTime = new Date(0);
		}
	}

	/**
	 * @param nowTime
	 * @return 距离凌晨剩余有多少时间
	 */
	private long remainingTime4nowTime(long nowTime) {
		//取得第二天零点的总毫秒数（calendar）
		Calendar cal = Calendar.getInstance();
		// Uses the default time zone: tomorrow's date with the time cleared to 00:00:00.000, minus
		// nowTime. E.g. now 15:30:00 gives 8.5 h, 30,600,000 ms.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() - nowTime;
	}
}
