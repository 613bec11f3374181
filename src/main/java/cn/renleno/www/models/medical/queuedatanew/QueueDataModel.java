/*
 * Describes one queue row for a display table, with every value kept as a string, and sizes the
 * columns of such a table. getText looks up a value by column name, so a table can be filled from
 * the names of its columns. initWidth gives each column without a set width a share of the space
 * that is left, weighted by getDefaultTextLength for that column name. Widths are fractions of the
 * whole row, where 1 is the full width.
 */
package cn.renleno.www.models.medical.queuedatanew;

import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;

import java.io.Serializable;

public class QueueDataModel implements Serializable, Cloneable {
    public QueueDataModel() {
    }

    private String waiting;    //待诊人数
    private String calling;    //正在就诊患者，有状态区分（呼叫，就诊，过号，已完成）
    private String queueno;    // 患者取号
    private String room;
    private String docname;
    private String dept;
    private String waitcount;
    private String next;
    private String status;
    private String patiname;
    private String firstwaiting;
    private String secondwaiting;
    private String priority;
    private String no;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getCalling() {
        return calling;
    }

    public void setCalling(String calling) {
        this.calling = calling;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getWaiting() {
        return waiting;
    }

    public void setWaiting(String waiting) {
        this.waiting = waiting;
    }

    public String getwaitcount() {
        return waitcount;
    }

    public void setwaitcount(String waitcount) {
        this.waitcount = waitcount;
    }

    public String getQueueno() {
        return queueno;
    }

    public void setQueueno(String queueno) {
        this.queueno = queueno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatiname() {
        return patiname;
    }

    public void setPatiname(String patiname) {
        this.patiname = patiname;
    }

    public String getFirstwaiting() {
        return firstwaiting;
    }

    public void setFirstwaiting(String firstwaiting) {
        this.firstwaiting = firstwaiting;
    }

    public String getSecondwaiting() {
        return secondwaiting;
    }

    public void setSecondwaiting(String secondwaiting) {
        this.secondwaiting = secondwaiting;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * Maps a column name to the field of the same name. An unknown or null name returns "", while
     * a known name whose field was never set returns null.
     */
    public String getText(String colName) {
        String result = "";
        if ("dept".equals(colName)) {
            result = this.dept;
        } else if ("room".equals(colName)) {
            result = this.room;
        } else if ("docname".equals(colName)) {
            result = this.docname;
        } else if ("calling".equals(colName)) {
            result = this.calling;
        } else if ("next".equals(colName)) {
            result = this.next;
        } else if ("waiting".equals(colName)) {
            result = this.waiting;
        } else if ("waitcount".equals(colName)) {
            result = this.waitcount;
        } else if ("queueno".equals(colName)) {
            result = this.queueno;
        } else if ("status".equals(colName)) {
            result = this.status;
        } else if ("patiname".equals(colName)) {
            result = this.patiname;
        } else if ("firstwaiting".equals(colName)) {
            result = this.firstwaiting;
        } else if ("secondwaiting".equals(colName)) {
            result = this.secondwaiting;
        } else if ("priority".equals(colName)) {
            result = this.priority;
        } else if ("no".equals(colName)) {
            result = this.no;
        }
        return result;
    }

    /**
     * Works on the 1-based cells of row 1. Positive widths are kept and summed, and the remaining
     * cells share 1 minus that sum in proportion to their default text lengths; every later row
     * then copies row 1. Example: dept 0.4, room 0 and waiting 0 give weights 3.5 + 7 = 10.5 and a
     * remainder of 0.6, so room gets 3.5 / 10.5 * 0.6 = 0.2 and waiting gets 0.4.
     */
    public static void initWidth(MedicalTable table) {
        if (table != null && table.getCols() > 0 && table.getRows() > 0) {
            float noZeroTotal = 0; //value!=0的width和
            float nozeroLength = 0;
            for (int c = 0; c < table.getCols(); c++) {
                Td td = table.getTd(1, c + 1);
                float w = td.getWidth();
                if (w > 0) {
                    noZeroTotal += td.getWidth();
                } else {
                    nozeroLength += getDefaultTextLength(td.getName());
                }
            }
            float remain = 1 - noZeroTotal;
            // When the set widths already reach 0.9 or more, the unset columns still share 0.1, so
            // the total can exceed 1, for example 0.95 + 0.1 = 1.05.
            if (nozeroLength > 0 && remain < 0.1f) {
                remain = 0.1f;
            }
            // If every column in row 1 already has a positive width, nothing is changed here and
            // later rows keep their own widths.
            if (nozeroLength > 0) {
                // Rows are visited in order, so row 1 is sized before rows 2 and up copy from it.
                for (int r = 0; r < table.getRows(); r++) {
                    for (int c = 0; c < table.getCols(); c++) {
                        Td td = table.getTd(r + 1, c + 1);
                        if (r + 1 >= 2) {
                            td.setWidth(table.getTd(1, c + 1).getWidth());
                        } else {
                            float w = td.getWidth();
                            // Only unset cells in row 1 are resized, and the weight is recomputed
                            // from the cell name just as in the first pass.
                            if (w <= 0) {
                                w = getDefaultTextLength(td.getName());
                                td.setWidth(w / nozeroLength * remain);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns relative width weights per column name, not character counts of any real text. Names
     * not listed, such as firstwaiting, secondwaiting or priority, get the default of 2.
     */
    private static float getDefaultTextLength(String colName) {
        float result = 2;
        if ("dept".equals(colName)) {
            result = 5;
        } else if ("room".equals(colName)) {
            result = 3.5f;
        } else if ("docname".equals(colName)) {
            result = 4;
        } else if ("calling".equals(colName)) {
            result = 4;
        } else if ("next".equals(colName)) {
            result = 4;
        } else if ("waiting".equals(colName)) {
            result = 7;
        } else if ("waitcount".equals(colName)) {
            result = 3;
        } else if ("queueno".equals(colName)) {
            result = 3;
        } else if ("no".equals(colName)) {
            result = 2;
        } else if ("status".equals(colName)) {
            result = 4;
        } else if ("patiname".equals(colName)) {
            result = 4;
        }
        return result;
    }

    /**
     * Object.clone makes a field-by-field copy, which is allowed because the class implements
     * Cloneable. The copy shares the same String objects, and those cannot change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
