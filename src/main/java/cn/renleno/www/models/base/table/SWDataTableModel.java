package cn.renleno.www.models.base.table;

import java.util.Date;
import java.util.List;

public class SWDataTableModel {
    private List<Object> columns;
    private Date deadline;
    private String mainTitle;
    private String notes;
    private List<Object> rows;
    private String src;
    private String subTitle;

    public List<Object> getColumns() {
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

    public List<Object> getRows() {
        return rows;
    }

    public void setRows(List<Object> rows) {
        this.rows = rows;
    }

    public String getSrc() {
        return src;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
