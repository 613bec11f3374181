/*
 * One doctor in a schedule, with a name, a title and a list of rows, each row a RowDataItem that
 * holds DataItem cells.
 */
package cn.renleno.www.models.medical.shedule.stylebc;

import java.util.List;

public class Doct {
    private String doctorName;
    private String doctorTitle;
    private List<RowDataItem> rowDataItems;

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public List<RowDataItem> getRowDataItems() {
        return rowDataItems;
    }
}
