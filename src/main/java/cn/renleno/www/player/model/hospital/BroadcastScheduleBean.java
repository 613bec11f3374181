/*
 * Stores a broadcast schedule: a start time string, how many times to play, an all-week flag and
 * one flag per weekday. The fields are plain values with getters and setters, and nothing in this
 * class checks that the all-week flag and the day flags agree or that the time string is well
 * formed.
 */
package cn.renleno.www.player.model.hospital;

public class BroadcastScheduleBean {
    /**
     * Defaults to "08:00" and a single play, so a new bean describes one broadcast at eight
     * o'clock even before any setter runs.
     */
    private String startTime = "08:00";
    private int playTimes = 1;

    /**
     * All day flags start as false, as Java booleans do, so a new schedule is enabled on no day
     * until a setter is called.
     */
    private boolean isEnableAllWeek;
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

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    public int getPlayTimes() {
        return playTimes;
    }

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
