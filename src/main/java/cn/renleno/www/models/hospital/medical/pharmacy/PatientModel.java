/*
 * Holds one patient's queue entry as string fields plus one int status, and is Serializable so
 * Java serialization can write it. The Patient conversion in PharmacyViewPatiModel reads only
 * patientId, patientName and status from it.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import java.io.Serializable;

public class PatientModel implements Serializable {

    private String pId; //患者Id
    private String patientOrder;
    private String callCount; //已叫次数
    /**
     * This int status is kept apart from the String status below, and the two are never
     * synchronized.
     */
    private int paitentStatus; // 患者状态
    private String patientId;  //患者ID
    private String patientName; //患者姓名
    private String status; //患者状态

    /**
     * This is the only constructor, and it sets only the name, so the other String fields stay
     * null and paitentStatus stays 0 until their setters run.
     */
    public PatientModel(String patientName) {
        this.patientName = patientName;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getPatientOrder() {
        return patientOrder;
    }

    public void setPatientOrder(String patientOrder) {
        this.patientOrder = patientOrder;
    }

    public String getCallCount() {
        return callCount;
    }

    public void setCallCount(String callCount) {
        this.callCount = callCount;
    }

    public int getPaitentStatus() {
        return paitentStatus;
    }

    public void setPaitentStatus(int paitentStatus) {
        this.paitentStatus = paitentStatus;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
