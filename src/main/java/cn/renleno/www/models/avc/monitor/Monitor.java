/*
 * A monitor's address and name, both read-only, plus a select flag that callers set and read; the
 * flag starts false.
 */
package cn.renleno.www.models.avc.monitor;

public class Monitor {
    private String address;
    private String monitorName;
    private boolean select;

    public String getAddress() {
        return address;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
