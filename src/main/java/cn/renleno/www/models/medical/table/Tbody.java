/*
 * Table body: an ordered list of Tr rows, stored and returned exactly as given.
 */
package cn.renleno.www.models.medical.table;

import java.util.List;

public class Tbody {
    private List<Tr> trs;

    public List<Tr> getTrs() {
        return trs;
    }

    public void setTrs(List<Tr> trs) {
        this.trs = trs;
    }
}
