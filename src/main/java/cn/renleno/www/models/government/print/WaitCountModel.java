/*
 * Read-only pair of a success flag, first, and a string payload, second.
 */
package cn.renleno.www.models.government.print;

public class WaitCountModel {
    private String second;
    private boolean first;

    public String getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }
}
