/*
 * Holds an ic id with a start and end time, all kept as unparsed strings; the two times have
 * setters here and no getters.
 */
package cn.renleno.www.models.icxontrol;

public class IcIdTime {
    private String icId;
    private String endTime;
    private String startTime;

    public String getIcId() {
        return icId;
    }

    public void setIcId(String icId) {
        this.icId = icId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
