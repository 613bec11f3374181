/*
 * Holds one weekly cycle item: start and end times as strings, an enable flag and one flag per
 * weekday. Fields have only getters, so they stay null or false unless filled by reflection, as in
 * JSON deserialization. Nothing here parses the time strings or checks that start comes before
 * end.
 */
package cn.renleno.www.models.base.vo.device;

public class AppPolicyCycleItemVO {
    private String endTime;
    private String startTime;
    private boolean enable;
    private boolean friday;
    private boolean monday;
    private boolean saturday;
    private boolean sunday;
    private boolean thursday;
    private boolean tuesday;
    private boolean wednesday;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }
}
