/*
 * Groups the fields of a TV time record: two string ids, the autoOpenTV and autoCloseTV flags, and
 * an open and a close schedule model. Each field has a plain getter and setter. The two flags
 * start false, and the ids and schedules start null until set.
 */
package cn.renleno.www.models.tv;

public class TvTimeSecondModel {

    private String rDAID;
    private String deviceID;
    private boolean autoOpenTV;
    private boolean autoCloseTV;
    private TvTimeOpenScheduleModel openTVSchedule;
    private TvTimeCloseScheduleModel closeTVSchedule;

    /**
     * The accessor names keep the field's lowercase r, giving getrDAID and setrDAID rather than
     * getRDAID.
     */
    public String getrDAID() {
        return rDAID;
    }

    public void setrDAID(String rDAID) {
        this.rDAID = rDAID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean getAutoOpenTV() {
        return autoOpenTV;
    }

    public void setAutoOpenTV(boolean autoOpenTV) {
        this.autoOpenTV = autoOpenTV;
    }

    public boolean getAutoCloseTV() {
        return autoCloseTV;
    }

    public void setAutoCloseTV(boolean autoCloseTV) {
        this.autoCloseTV = autoCloseTV;
    }

    public TvTimeOpenScheduleModel getOpenTVSchedule() {
        return openTVSchedule;
    }

    public void setOpenTVSchedule(TvTimeOpenScheduleModel openTVSchedule) {
        this.openTVSchedule = openTVSchedule;
    }

    public TvTimeCloseScheduleModel getCloseTVSchedule() {
        return closeTVSchedule;
    }

    public void setCloseTVSchedule(TvTimeCloseScheduleModel closeTVSchedule) {
        this.closeTVSchedule = closeTVSchedule;
    }

}
