/*
 * Read-only record of one finished queue ticket: its queue number, finish time as text, business
 * type id and name, and the window id.
 */
package cn.renleno.www.models.government.softlog;

public class HistoryDataModel {
    private String finishTime;
    private String queue;
    private String typeId;
    private String typeName;
    private String winId;

    public String getFinishTime() {
        return finishTime;
    }

    public String getQueue() {
        return queue;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getWinId() {
        return winId;
    }
}
