/*
 * Wraps a check code and a list of QueueModel entries so they can be serialized together; the list
 * is stored and returned by reference.
 */
package cn.renleno.www.models.hwg;

import java.io.Serializable;
import java.util.List;

public class QueueListModel implements Serializable {
    /**
     * Static and mutable, so setTag changes the value seen by every caller at once.
     */
    public static String Tag = "QueueListModel";

    public String checkCode;
    private List<QueueModel> queueModelList;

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

    public List<QueueModel> getQueueModelList() {
        return queueModelList;
    }

    public void setQueueModelList(List<QueueModel> queueModelList) {
        this.queueModelList = queueModelList;
    }
}
