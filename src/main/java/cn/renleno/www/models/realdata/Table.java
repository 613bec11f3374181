/*
 * A titled table with column and row counts and a list of TableTr rows. The counts are stored
 * separately from the list, and nothing here keeps them equal to its size.
 */
package cn.renleno.www.models.realdata;

import java.util.List;

public class Table {
    private int colnum;
    private int rownum;
    private List<TableTr> tabletrs;
    private String title;

    public int getColnum() {
        return colnum;
    }

    public void setColnum(int colnum) {
        this.colnum = colnum;
    }

    public int getRownum() {
        return rownum;
    }

    public void setRownum(int rownum) {
        this.rownum = rownum;
    }

    public List<TableTr> getTabletrs() {
        return tabletrs;
    }

    public void setTabletrs(List<TableTr> tabletrs) {
        this.tabletrs = tabletrs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
