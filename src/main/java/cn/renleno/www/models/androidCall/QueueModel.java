/*
 * Mutable bean for one queue entry, holding a numeric queue number, its printable form, a patient
 * name, a state id, a note and several times, all set and read through plain accessors with no
 * checks.
 */
package cn.renleno.www.models.androidCall;

public class QueueModel {
    /**
     * The time and date fields are held as strings; nothing here parses them or enforces a format,
     * so every writer and reader has to use the same one.
     */
    private String treatmentendTime;
    /**
     * queueNO and printQueueNO are set separately, so the int and its printed string can disagree;
     * neither setter updates the other.
     */
    private  int queueNO;
    private  String serialNumber;
    private  String patiInfoName;
    /**
     * stateID is a bare int with no constants or range check in this class, and any value is
     * stored as given.
     */
    private  int stateID;
    private  String printQueueNO;
    private  String appointmentTime;
    private  String checkInTime;
    private  String validDate;
    private  String passNumberTime;
    private  String note;

    public String getTreatmentendTime() {
        return treatmentendTime;
    }

    public void setTreatmentendTime(String treatmentendTime) {
        this.treatmentendTime = treatmentendTime;
    }

    public int getQueueNO() {
        return queueNO;
    }

    public void setQueueNO(int queueNO) {
        this.queueNO = queueNO;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPatiInfoName() {
        return patiInfoName;
    }

    public void setPatiInfoName(String patiInfoName) {
        this.patiInfoName = patiInfoName;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    public String getPrintQueueNO() {
        return printQueueNO;
    }

    public void setPrintQueueNO(String printQueueNO) {
        this.printQueueNO = printQueueNO;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getPassNumberTime() {
        return passNumberTime;
    }

    public void setPassNumberTime(String passNumberTime) {
        this.passNumberTime = passNumberTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
