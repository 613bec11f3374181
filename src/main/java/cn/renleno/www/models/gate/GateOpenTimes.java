/*
 * Pairs a boolean flag with a list of strings; both are plain fields reached through getters and
 * setters, and the list is kept by reference, not copied.
 */
package cn.renleno.www.models.gate;

import java.util.ArrayList;

public class GateOpenTimes {

    private boolean first;
    private ArrayList<String> second;

    public void setFirst(boolean first) {
        this.first = first;
    }
    public boolean getFirst() {
        return first;
    }
    public void setSecond(ArrayList<String> second) {
        this.second = second;
    }
    public ArrayList<String> getSecond() {
        return second;
    }

}
