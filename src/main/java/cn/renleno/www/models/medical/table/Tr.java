/*
 * Table row: an ordered list of Td cells, stored and returned exactly as given.
 */
package cn.renleno.www.models.medical.table;

import java.util.List;

public class Tr {
    private List<Td> tds;

    public List<Td> getTds() {
        return tds;
    }

    public void setTds(List<Td> tds) {
        this.tds = tds;
    }
}
