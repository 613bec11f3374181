/*
 * Plain holder for one department's row in a queue table: room and doctor names, the name of the
 * patient being called, the waiting names and a patient count, all read and written through
 * getters and setters with no checks.
 */
package cn.renleno.www.models.medical.queuetable.styleb;

/**
 * 排队表格中一个科室的行数据model
 */
public class QueueRow {
    private String roomName;
    private String doctorName;
    private String callPatientName;
    /**
     * All waiting names share one string rather than a list; any separator comes from whoever sets
     * it.
     */
    private String waitPatientNames;

    private int patientNum;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCallPatientName() {
        return callPatientName;
    }

    public void setCallPatientName(String callPatientName) {
        this.callPatientName = callPatientName;
    }

    public String getWaitPatientNames() {
        return waitPatientNames;
    }

    public void setWaitPatientNames(String waitPatientNames) {
        this.waitPatientNames = waitPatientNames;
    }

    public int getPatientNum() {
        return patientNum;
    }

    public void setPatientNum(int patientNum) {
        this.patientNum = patientNum;
    }
}
