/*
 * Serializable reminder record that pairs a type string and a key string with two long time
 * values. All four fields are filled either by the four-argument constructor or by the setters,
 * and the getters return them unchanged.
 */
package cn.renleno.www.models.smartWard;

import java.io.Serializable;

public class CountdownLocalModel implements Serializable {
    /**
     * 表示哪种提醒
     */
    private String type;
    /**
     * 关键值比如id，序号，来唯一确定一个
     */
    private String countdownUuid;
    /**
     * 提示时间
     */
    private long countdownTime;
    /**
     * 通知开始时间
     */
    private long noticeTime;

    /**
     * Leaves type and countdownUuid null and both times at 0 until the setters fill them.
     */
    public CountdownLocalModel() {
    }

    /**
     * The queueUuid argument is stored as countdownUuid. None of the values is derived or checked.
     */
    public CountdownLocalModel(String type, String queueUuid, long countdownTime, long noticeTime) {
        this.type = type;
        this.countdownUuid = queueUuid;
        this.countdownTime = countdownTime;
        this.noticeTime = noticeTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(long countdownTime) {
        this.countdownTime = countdownTime;
    }

    public String getCountdownUuid() {
        return countdownUuid;
    }

    public void setCountdownUuid(String countdownUuid) {
        this.countdownUuid = countdownUuid;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }
}
