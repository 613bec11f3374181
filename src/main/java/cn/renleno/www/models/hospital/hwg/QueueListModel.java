/*
 * Serializable holder for a list of QueueModel entries, plus a mutable static Tag string.
 */
package cn.renleno.www.models.hospital.hwg;

import java.io.Serializable;
import java.util.List;

public class QueueListModel implements Serializable {
    /**
     * Public, static and not final, so setTag or a direct assignment changes it for every user of
     * the class.
     */
    public static String Tag = "QueueListModel";
    private List<QueueModel> queueModelList;

    public static String getTag() {
        return Tag;
    }

    public static void setTag(String tag) {
        Tag = tag;
    }

    public List<QueueModel> getQueueModelList() {
        return queueModelList;
    }

    public void setQueueModelList(List<QueueModel> queueModelList) {
        this.queueModelList = queueModelList;
    }
}
