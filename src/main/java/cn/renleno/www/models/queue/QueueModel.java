/*
 * Carries one queue entry's values as a mutable bean that other code fills through setters and
 * reads through getters. No method of this class assigns createTime or id, so on a new instance
 * they read null.
 */
package cn.renleno.www.models.queue;

import java.util.Date;

public class QueueModel {
    private String business;
    /**
     * getCreateTime returns this same Date reference, so a caller that mutates the returned Date
     * changes this model's value too.
     */
    private Date createTime;
    private String id;
    private String name;
    private String number;
    /**
     * Defaults to 0 and is stored as given, with no range check, so negative counts are kept.
     */
    private int repeatCount;
    private String window;
    private String windowname;
    /**
     * Defaults to false on a new instance until setShowAnima changes it.
     */
    private boolean showAnima;
    private int allCount;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

    public String getWindowname() {
        return windowname;
    }

    public void setWindowname(String windowname) {
        this.windowname = windowname;
    }

    public boolean isShowAnima() {
        return showAnima;
    }

    public void setShowAnima(boolean showAnima) {
        this.showAnima = showAnima;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }
}
