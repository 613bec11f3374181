/*
 * Row of TableTd cells for the real-data model; the setter keeps the passed list itself rather
 * than a copy.
 */
package cn.renleno.www.models.realdata;

import java.util.List;

public class TableTr {
    private List<TableTd> tabletds;

    public List<TableTd> getTabletds() {
        return tabletds;
    }

    public void setTabletds(List<TableTd> tabletd) {
        this.tabletds = tabletd;
    }
}
