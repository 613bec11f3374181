/*
 * Holds a check code string and the list of QueueRow entries for one style-B queue table; the list
 * is stored and returned as given, and no field is checked.
 */
package cn.renleno.www.models.medical.queuetable.styleb;

import java.util.List;

public class StyleBQueueTableModelA {
    public static String Tag = "StyleBQueueTableModelA";
    private String checkCode;
    private List<QueueRow> queueRows;

    public List<QueueRow> getQueueRows() {
        return queueRows;
    }

    public void setQueueRows(List<QueueRow> queueRows) {
        this.queueRows = queueRows;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
