/*
 * Holds a titled table as a list of TableTr rows, each holding TableTd cells, and derives row and
 * column counts from that list.
 */
package cn.renleno.www.models.queuetable;

import java.util.List;

public class QueueTable {
    private String title;
    private List<TableTr> Trs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TableTr> getTrs() {
        return Trs;
    }

    public void setTrs(List<TableTr> trs) {
        Trs = trs;
    }
    public int getRowNum(){
        // A null row list counts as zero rows.
        return Trs!=null ? Trs.size() : 0;
    }

    public int getColumnNum(){
        int colunm = 0;
        // Columns are counted from the first row only, so rows of 3 and 5 cells report 3; no rows
        // or null cells give 0.
        if (Trs!=null && !Trs.isEmpty()){

            List<TableTd> tds = Trs.get(0).getTds();
            colunm = tds!=null ? tds.size() : 0;
        }
        return colunm;
    }
}
