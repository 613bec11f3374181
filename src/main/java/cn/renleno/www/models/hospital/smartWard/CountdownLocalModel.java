/*
 * A serializable bean that holds four values for one countdown: a type label, a uuid string, a
 * countdown time and a notice time. The two times are longs, and nothing here fixes their unit.
 */
package cn.renleno.www.models.hospital.smartWard;

import java.io.Serializable;

public class CountdownLocalModel implements Serializable {

    private String type;

    private String countdownUuid;

    private long countdownTime;

    private long noticeTime;

    public CountdownLocalModel() {
    }

    /**
     * Sets all four fields in one step. The no-argument constructor instead leaves both strings
     * null and both times zero until the setters run.
     */
    public CountdownLocalModel(String type, String countdownUuid, long countdownTime, long noticeTime) {
        this.type = type;
        this.countdownUuid = countdownUuid;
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
