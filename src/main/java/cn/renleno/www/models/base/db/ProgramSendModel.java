package cn.renleno.www.models.base.db;

import java.util.Date;

public class ProgramSendModel {
    private Date beginTime;
    private String checkTime;
    private String data;
    private Date endTime;
    private String id;
    private int len;
    private TimeSpan maxTimeSpan;
    private String name;
    private String order;
    private int priority;
    private ProgramModel program;
    private Date sendTime;
    private String type;
    private boolean continuousProgram;
    private boolean withinNow;

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getData() {
        return data;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLen() {
        return len;
    }

    public TimeSpan getMaxTimeSpan() {
        return maxTimeSpan;
    }

    public String getName() {
        return name;
    }

    public String getOrder() {
        return order;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ProgramModel getProgram() {
        return program;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isContinuousProgram() {
        return continuousProgram;
    }

    public boolean isWithinNow() {
        return withinNow;
    }

    public static class DateSpan {
    }

    public static class TimeSpan {
    }
}
