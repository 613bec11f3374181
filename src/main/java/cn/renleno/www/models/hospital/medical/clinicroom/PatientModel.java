/*
 * Serializable record of one queued patient: ids, name, status, check-in and appointment times,
 * emergency level and print colour. patientId, patientName and status are trimmed of surrounding
 * whitespace both in the three-argument constructor and in their setters, so stored values carry
 * no leading or trailing spaces. A null value stays null. The other fields are stored exactly as
 * given.
 */
package cn.renleno.www.models.hospital.medical.clinicroom;

import java.io.Serializable;

public class PatientModel implements Serializable {
    private String patientId;
    private String patientName;
    private String status;
    private String doctorId;
    private String rsrctypeID;
    private String checkInTime;
    private String appointmentTime;
    private String emergencyLevel;
    private String printColor;// 打印颜色

    public PatientModel() {
    }

    /**
     * Assigns the raw values first, then replaces each non-null one with its trimmed form, e.g. "
     * 12 " becomes "12"; a null argument stays null.
     */
    public PatientModel(String patientId, String patientName, String status) {
        this.patientId = patientId;
        this.patientName = patientName;
        this.status = status;
        if(patientId != null) {
            this.patientId = patientId.trim();
        }
        if(this.patientName != null) {
            this.patientName = this.patientName.trim();
        }
        if(this.status != null) {
            this.status = this.status.trim();
        }

    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
        // The null check comes before trim so a null id is stored without a NullPointerException.
        if(this.patientId != null) {
            this.patientId = this.patientId.trim();
        }

    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
        if(this.patientName != null) {
            this.patientName = this.patientName.trim();
        }

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        if(this.status != null) {
            this.status = this.status.trim();
        }

    }

    public String getDoctorId() {
        return doctorId;
    }

    /**
     * Unlike the three trimmed fields, doctorId and the strings below keep any whitespace they are
     * given, so compare them with trimmed ids carefully.
     */
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRsrctypeID() {
        return rsrctypeID;
    }

    public void setRsrctypeID(String rsrctypeID) {
        this.rsrctypeID = rsrctypeID;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getEmergencyLevel() {
        return emergencyLevel;
    }

    public void setEmergencyLevel(String emergencyLevel) {
        this.emergencyLevel = emergencyLevel;
    }

    public String getPrintColor() {
        return printColor;
    }
}
