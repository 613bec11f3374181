/*
 * Holds one ticket's patient, queue and appointment fields as mutable strings plus an int state.
 * The first eight string getters never return null: they turn a null or empty field into "". The
 * five fields declared last (appointment time, card number, medical number, clinic address, state)
 * are returned as stored, so callers must null-check those.
 */
package cn.renleno.www.models.base.printer;

import android.text.TextUtils;

public class TakeTicketModel {
    private String patientName;
    private String cardNum;
    private String department;
    private String roomName;
    private String doctorName;
    private String printQueueNo;
    private String numAhead;
    private String checkProject;
    private String appointmentTime;// 预约时间
    /**
     * Separate from cardNum; the two are set and read independently and nothing copies one into
     * the other.
     */
    private String cardNumber;// 就诊卡号
    private String medicalNumber;// 就诊号
    private String clinicAddress;// 就诊地址
    /**
     * Defaults to 0 until setStateID is called; no getter maps it to any other value.
     */
    private int stateID;// 报到状态

    public String getPatientName() {
        // TextUtils.isEmpty is true for both null and "", so an unset name and an empty one both
        // read back as "".
        return TextUtils.isEmpty(patientName) ? "" : patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getCardNum() {
        return TextUtils.isEmpty(cardNum) ? "" : cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getDepartment() {
        return TextUtils.isEmpty(department) ? "" : department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getRoomName() {
        return TextUtils.isEmpty(roomName) ? "" : roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDoctorName() {
        return TextUtils.isEmpty(doctorName) ? "" : doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPrintQueueNo() {
        return TextUtils.isEmpty(printQueueNo) ? "" : printQueueNo;
    }

    public void setPrintQueueNo(String printQueueNo) {
        this.printQueueNo = printQueueNo;
    }

    public String getNumAhead() {
        return TextUtils.isEmpty(numAhead) ? "" : numAhead;
    }

    public void setNumAhead(String numAhead) {
        this.numAhead = numAhead;
    }

    public String getCheckProject() {
        return TextUtils.isEmpty(checkProject) ? "" : checkProject;
    }

    public void setCheckProject(String checkProject) {
        this.checkProject = checkProject;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as null rather than the "" the getters
        // return, and the five later fields are not included.
        return "TakeTicketModel_Government{" +
                "patientName='" + patientName + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", department='" + department + '\'' +
                ", roomName='" + roomName + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", printQueueNo='" + printQueueNo + '\'' +
                ", numAhead='" + numAhead + '\'' +
                ", checkProject='" + checkProject + '\'' +
                '}';
    }

    public String getAppointmentTime() {
        // Unlike the first eight getters, this returns null when the field was never set.
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getMedicalNumber() {
        return medicalNumber;
    }

    public void setMedicalNumber(String medicalNumber) {
        this.medicalNumber = medicalNumber;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }
}
