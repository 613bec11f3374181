/*
 * Holds the data for one visit call: the hospital-stay ID, the bed, the visited and visiting
 * device IDs, a start time and a duration cap, both in milliseconds. The cap starts at
 * DEFAULT_LIMIT_VISIT_TIME and can be replaced for each call through setVisitLimitTime. The start
 * time stays 0 until it is set.
 */
package cn.renleno.www.player.services.rtc.parametermodel;

public class VisitParameterModel extends ParameterModel {

    /**
     * 默认探视时间上限，即半个小时
     */
    public final static long DEFAULT_LIMIT_VISIT_TIME = 1000 * 60 * 30;

    /**
     * 默认提醒探视时间上限，即十秒
     */
    public final static long REMIND_DEFAULT_LIMIT_VISIT_TIME = 1000 * 10;

    /**
     * 本次通话的住院信息ID
     */
    private String inHospitalId;

    /**
     * 开始探视时间
     */
    private long visitStartTime = 0;

    /**
     * 探视时长上限
     */
    private long visitLimitTime = DEFAULT_LIMIT_VISIT_TIME;

    /**
     * 被探视者设备ID
     */
    private String hostDeviceId;

    /**
     * 床位ID
     */
    private String bed;

    /**
     * 探视者ID
     */
    private String deviceId;

    public String getInHospitalId() {
        return inHospitalId;
    }

    public void setInHospitalId(String inHospitalId) {
        this.inHospitalId = inHospitalId;
    }

    public long getVisitStartTime() {
        return visitStartTime;
    }

    public void setVisitStartTime(long visitStartTime) {
        this.visitStartTime = visitStartTime;
    }

    public long getVisitLimitTime() {
        return visitLimitTime;
    }

    public void setVisitLimitTime(long visitLimitTime) {
        this.visitLimitTime = visitLimitTime;
    }

    public String getHostDeviceId() {
        return hostDeviceId;
    }

    public void setHostDeviceId(String hostDeviceId) {
        this.hostDeviceId = hostDeviceId;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
