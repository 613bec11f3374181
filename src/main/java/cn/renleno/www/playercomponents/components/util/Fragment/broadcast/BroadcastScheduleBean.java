/*
 * Holds one broadcast playback schedule: a start time string, a daily play count and a set of
 * weekday flags. All of them are read and written through plain getters and setters with no checks
 * or derived values.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.broadcast;

public class BroadcastScheduleBean {

    //定时播放属性
    private String startTime = "08:00";                        //开始播放时间
    private int playTimes = 1;                          //每天播放次数
    //日期属性
    private boolean isEnableAllWeek;                    //每天
    /**
     * Each day flag defaults to false. None is linked to isEnableAllWeek, so setting the all-week
     * flag leaves these unchanged, and callers decide how the two combine.
     */
    private boolean isEnableMonday;
    private boolean isEnableThuesday;
    private boolean isEnableWensday;
    private boolean isEnableThursday;
    private boolean isEnableFriday;
    private boolean isEnableSaturday;
    private boolean isEnableSunday;

    public String getStartTime() {
        return startTime;
    }

    /**
     * Stored exactly as given, with no format or null check; the default shows the hour:minute
     * form, e.g. 08:00.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    /**
     * Any int is kept, including zero or negative values; the default is one play per day.
     */
    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public boolean isEnableAllWeek() {
        return isEnableAllWeek;
    }

    public void setEnableAllWeek(boolean enableAllWeek) {
        isEnableAllWeek = enableAllWeek;
    }

    public boolean isEnableMonday() {
        return isEnableMonday;
    }

    public void setEnableMonday(boolean enableMonday) {
        isEnableMonday = enableMonday;
    }

    public boolean isEnableThuesday() {
        return isEnableThuesday;
    }

    public void setEnableThuesday(boolean enableThuesday) {
        isEnableThuesday = enableThuesday;
    }

    public boolean isEnableWensday() {
        return isEnableWensday;
    }

    public void setEnableWensday(boolean enableWensday) {
        isEnableWensday = enableWensday;
    }

    public boolean isEnableThursday() {
        return isEnableThursday;
    }

    public void setEnableThursday(boolean enableThursday) {
        isEnableThursday = enableThursday;
    }

    public boolean isEnableFriday() {
        return isEnableFriday;
    }

    public void setEnableFriday(boolean enableFriday) {
        isEnableFriday = enableFriday;
    }

    public boolean isEnableSaturday() {
        return isEnableSaturday;
    }

    public void setEnableSaturday(boolean enableSaturday) {
        isEnableSaturday = enableSaturday;
    }

    public boolean isEnableSunday() {
        return isEnableSunday;
    }

    public void setEnableSunday(boolean enableSunday) {
        isEnableSunday = enableSunday;
    }
}
