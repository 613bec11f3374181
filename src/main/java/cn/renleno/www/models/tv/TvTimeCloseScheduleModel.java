/*
 * Close schedule: an enabled flag and two unparsed time strings; the flag reads false when
 * unassigned.
 */
package cn.renleno.www.models.tv;

public class TvTimeCloseScheduleModel {
    private boolean enabled;
    private String time1;
    private String time2;

    public boolean getEnabled() {
        return enabled;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }
}
