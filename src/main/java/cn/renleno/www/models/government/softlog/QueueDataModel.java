/*
 * Read-only queue entry with its queue number, business type name and creation time kept as text.
 */
package cn.renleno.www.models.government.softlog;

public class QueueDataModel {
    private String createTime;
    private String queue;
    private String typeName;

    public String getCreateTime() {
        return createTime;
    }

    public String getQueue() {
        return queue;
    }

    public String getTypeName() {
        return typeName;
    }
}
