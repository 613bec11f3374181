/*
 * Holds one waiting-queue entry (business name, queue, customer name, next entry and waiting
 * count) and lets template code read a field through a string key.
 */
package cn.renleno.www.player.model.government;

import cn.renleno.www.player.utils.StringUtil;

public class WaitModel {
    String typeName;
    String queue;
    String customName;
    String next;
    int waitCount;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public int getWaitCount() {
        return waitCount;
    }

    public void setWaitCount(int waitCount) {
        this.waitCount = waitCount;
    }


    /**
     * Resolves a template key to a field by exact string comparison; any key not listed gives an
     * empty string, and the count is turned into text, so a waitCount of 5 yields "5".
     */
    public String get(String template) {
        if (StringUtil.equals(template, "businessName")) {
            return typeName;
        } else if (StringUtil.equals(template, "waitingQueue")) {
            return queue;
        } else if (StringUtil.equals(template, "name")) {
            return customName;
        } else if (StringUtil.equals(template, "next")) {
            return next;
        } else if (StringUtil.equals(template, "addWaitingNumber")) {
            return "" + waitCount;
        }
        return "";
    }
}
