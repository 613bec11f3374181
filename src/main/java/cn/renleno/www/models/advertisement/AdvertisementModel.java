package cn.renleno.www.models.advertisement;

import java.util.Date;

/**
 * One advertisement of a list: its file, the dates it runs, an optional daily window (timing:
 * beginTime plus length seconds), its priority and how often it has played (times).
 */
public class AdvertisementModel {
    private Date beginDate;
    private Date beginTime;
    private Date checkTime;
    private Date endDate;
    private int length;
    private String path;
    private int priority;
    private int times;
    private String type;
    private boolean timing;

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public int getPriority() {
        return priority;
    }

    public int getTimes() {
        return times;
    }

    public String getType() {
        return type;
    }

    public boolean isTiming() {
        return timing;
    }

    /**
     * Counts one play. False when the count cannot grow any more; the caller then clears the
     * counts of the whole list.
     */
    public boolean addTimes() {
        if (times == Integer.MAX_VALUE) {
            return false;
        }
        times++;
        return true;
    }

    public void clearTimes() {
        times = 0;
    }
}
