/*
 * Keeps a set of call-log observers and tells each one to refresh on updateCallLog. add registers
 * an observer at most once, by equals and hashCode. clear(x) removes one observer. clear() drops
 * the whole set, and the next add creates a new one. Observers are notified in unspecified HashSet
 * order.
 */
package cn.renleno.www.player.manager.hospital;

import cn.renleno.www.player.global.interfaces.IUpdateCallLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 呼叫记录更新通知管理
 */
public class UpdateCallLogManager {

    private static UpdateCallLogManager manager;

    /**
     * Created lazily on first call. The second null check inside the lock stops two threads from
     * each creating an instance.
     */
    public static UpdateCallLogManager getInstance()
    {
        if (manager == null) {
            synchronized (UpdateCallLogManager.class) {
                if (manager == null) {
                    manager = new UpdateCallLogManager();
                }
            }
        }

        return manager;
    }

    private UpdateCallLogManager()
    {
    }

    private Set<IUpdateCallLog> iUpdateCallLogList;

    public void add(IUpdateCallLog updateCallLog)
    {
        if (iUpdateCallLogList == null) {
            iUpdateCallLogList = new HashSet<>();
        }
        if (iUpdateCallLogList.contains(updateCallLog)) {
            return;
        }
        iUpdateCallLogList.add(updateCallLog);
    }

    public void updateCallLog()
    {
        // With no observers yet, or after clear(), this is a no-op.
        if (iUpdateCallLogList == null || iUpdateCallLogList.size() == 0) {
            return;
        }
        // Observers must not call add or clear from inside updateCallLog, because changing a
        // HashSet during this loop throws ConcurrentModificationException.
        for (IUpdateCallLog updateCallLog : iUpdateCallLogList) {
            updateCallLog.updateCallLog();
        }
    }

    public void clear(IUpdateCallLog updateCallLog)
    {
        if (iUpdateCallLogList == null) {
            return;
        }

        if (iUpdateCallLogList.contains(updateCallLog)) {
            iUpdateCallLogList.remove(updateCallLog);
        }
    }

    public void clear()
    {
        if (iUpdateCallLogList == null) {
            return;
        }

        iUpdateCallLogList.clear();
        iUpdateCallLogList = null;
    }
}
