package cn.renleno.www.models.base.table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A data table from the server: titles, notes, column names and rows of cell texts; src names
 * its source and deadline when it must be fetched again.
 */
public class SWDataTableModel implements Cloneable {
    private List<String> columns;
    private Date deadline;
    private String mainTitle;
    private String notes;
    private List<ArrayList<String>> rows;
    private String src;
    private String subTitle;

    public List<String> getColumns() {
        return columns;
    }

    public Date getDeadline() {
        return deadline;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getNotes() {
        return notes;
    }

    public List<ArrayList<String>> getRows() {
        return rows;
    }

    public void setRows(List<ArrayList<String>> rows) {
        this.rows = rows;
    }

    public String getSrc() {
        return src;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * A shallow copy: columns and rows are shared until setRows replaces them.
     */
    @Override
    public SWDataTableModel clone() {
        try {
            return (SWDataTableModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
