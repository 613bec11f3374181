/*
 * Serializable table row holding its TableTd cells; QueueTable reads the first row's cells to
 * count columns.
 */
package cn.renleno.www.models.queuetable;

import java.io.Serializable;
import java.util.List;

public class TableTr implements Serializable {
    private List<TableTd> tds;

    public List<TableTd> getTds() {
        return tds;
    }

    public void setTds(List<TableTd> tds) {
        this.tds = tds;
    }
}
