/*
 * Carries a list of queue rows together with a check code and a total waiting count, using public
 * fields with matching accessors.
 */
package cn.renleno.www.models.medical.queuedatanew;

import java.io.Serializable;
import java.util.List;

public class StyleAQueueDataViewModelA implements Serializable {
    /**
     * Static, so setTag changes it for every instance, and it is not written out when an instance
     * is serialized.
     */
    public static String Tag = "QueueViewModel";

    public static String getTag() {
        return Tag;
    }

    public static void setTag(String tag) {
        Tag = tag;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String checkCode;
    public List<QueueDataModel> list;
    public int totalWaitCount;

    public List<QueueDataModel> getList() {
        return list;
    }

    public void setList(List<QueueDataModel> list) {
        this.list = list;
    }

    public int getTotalWaitCount() {
        return totalWaitCount;
    }

    public void setTotalWaitCount(int totalWaitCount) {
        this.totalWaitCount = totalWaitCount;
    }
}
