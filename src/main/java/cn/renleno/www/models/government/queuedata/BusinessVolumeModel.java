/*
 * Read-only success flag, first, with an integer count, second, that defaults to 0.
 */
package cn.renleno.www.models.government.queuedata;

public class BusinessVolumeModel {
    private int second;
    private boolean first;

    public int getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }
}
