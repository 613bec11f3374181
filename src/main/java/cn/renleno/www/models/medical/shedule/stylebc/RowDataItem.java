/*
 * One schedule row: a list of DataItem cells, returned as held.
 */
package cn.renleno.www.models.medical.shedule.stylebc;

import java.util.List;

public class RowDataItem {
    private List<DataItem> dataItems;

    public List<DataItem> getDataItems() {
        return dataItems;
    }
}
