/*
 * Pairs a boolean flag, first, with a list of SyncGroupSecondModel entries. The flag starts false
 * and the list starts null until set.
 */
package cn.renleno.www.models.syncgroup;

import java.util.List;

public class SyncGroupModel {
    private boolean first;
    private List<SyncGroupSecondModel> second;

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<SyncGroupSecondModel> getSecond() {
        return second;
    }

    public void setSecond(List<SyncGroupSecondModel> second) {
        this.second = second;
    }
}
