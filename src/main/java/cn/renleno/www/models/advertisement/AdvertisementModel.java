package cn.renleno.www.models.advertisement;

import java.util.Date;

public class AdvertisementModel {
    private Date beginDate;
    private Date beginTime;
    private Date checkTime;
    private Date endDate;
    private int length;
    private String path;
    private String priority;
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

    public String getPriority() {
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
}
