/*
 * Keeps one process-wide set of IUpdateCallLog listeners and calls each listener's updateCallLog
 * on request. The set is created on the first add and dropped by clear(); a later add creates a
 * new one. Because it is a HashSet, duplicates are ignored and call order is unspecified.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.playercomponents.listeners.IUpdateCallLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 更新接口管理
 *
 */

public class UpdateCallLogManager {

	private static UpdateCallLogManager manager;
	private Set<IUpdateCallLog> iUpdateCallLogList;

	private UpdateCallLogManager() {
	}

	public static UpdateCallLogManager getInstance() {
		// Double-checked lazy creation under the class lock, so concurrent first calls build a
		// single instance.
		if (manager == null) {
			synchronized (UpdateCallLogManager.class) {
				if (manager == null) {
					manager = new UpdateCallLogManager();
				}
			}
		}
		return manager;
	}

	public void add(IUpdateCallLog updateCallLog) {
		if (iUpdateCallLogList == null) {
			iUpdateCallLogList = new HashSet<IUpdateCallLog>();
		}
		if (!iUpdateCallLogList.contains(updateCallLog)) {
			iUpdateCallLogList.add(updateCallLog);
		}
	}

	/**
	 * Does nothing when no listener has been added or after clear().
	 */
	public void updateCallLog() {
		if (iUpdateCallLogList == null || iUpdateCallLogList.size() == 0) {
			return;
		}
		for (IUpdateCallLog updateCallLog : iUpdateCallLogList) {
			updateCallLog.updateCallLog();
		}
	}

	public void clear(IUpdateCallLog updateCallLog) {
		if (iUpdateCallLogList == null) {
			return;
		}
		if (iUpdateCallLogList.contains(updateCallLog)) {
			iUpdateCallLogList.remove(updateCallLog);
		}
	}

	public void clear() {
		if (iUpdateCallLogList != null) {
			iUpdateCallLogList.clear();
			iUpdateCallLogList = null;
		}
	}
}
