/*
 * Holds a check code string and a list of QueueRow entries for a style-E queue table; both are
 * stored and returned as given, with no checks.
 */
package cn.renleno.www.models.medical.queuetable.styled;

import java.util.List;

public class StyleEQueueTableModelA {
    public static String Tag = "StyleEQueueTableModelA";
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
