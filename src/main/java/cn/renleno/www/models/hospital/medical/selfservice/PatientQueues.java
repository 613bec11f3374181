/*
 * Turns one patient's queue record into display data: formPatient copies it into a Patient, and
 * getContainer2Item picks one field by a bind key and wraps it as text. Both paths share
 * isCheckedIn, so the state text they show always agrees.
 */
package cn.renleno.www.models.hospital.medical.selfservice;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;

/**
 * 患者的一条排队记录（报到队列）：患者、科室、诊室、医生、排队号和报到状态（stateId 0 未报到）
 */
public class PatientQueues {
    private String cardNumber;
    private int curPosition;
    private String deptName;
    private String doctorName;
    private String patiInfoId;
    private String patiInfoName;
    private String printQueueNo;
    private String queueOrderType;
    private String roomName;
    private String serialNumber;
    /**
     * Boxed so a missing value can be null; null and 0 both count as not checked in.
     */
    private Integer stateId;
    private int waitNumber;
    private boolean needPrintTicket;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatiInfoId() {
        return patiInfoId;
    }

    public String getPatiInfoName() {
        return patiInfoName;
    }

    public String getPrintQueueNo() {
        return printQueueNo;
    }

    public String getQueueOrderType() {
        return queueOrderType;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getStateId() {
        return stateId;
    }

    public int getWaitNumber() {
        return waitNumber;
    }

    public boolean isNeedPrintTicket() {
        return needPrintTicket;
    }

    public void setNeedPrintTicket(boolean needPrintTicket) {
        this.needPrintTicket = needPrintTicket;
    }

    /**
     * The record as a Patient for the patient items.
     */
    public Patient formPatient() {
        Patient patient = new Patient();
        patient.setPatientId(patiInfoId);
        patient.setPatientName(patiInfoName);
        patient.setPrintQueueNo(printQueueNo);
        // serialNumber becomes the Patient's queue number, while printQueueNo is carried over
        // separately as the printed number.
        patient.setQueueNo(serialNumber);
        patient.setRoomName(roomName);
        patient.setCardNo(cardNumber);
        // For example, stateId 1 gives "已报到", and null or 0 gives "未报到".
        patient.setPatiState(stateText());
        return patient;
    }

    /**
     * The field under the bind key as plain text; null for an unknown key.
     */
    public Container2Item getContainer2Item(String bindContent) {
        String text;
        // Keys are matched exactly and case-sensitively; a null key matches none of them and gets
        // null back.
        if ("department".equals(bindContent)) {
            text = deptName;
        } else if ("doctorName".equals(bindContent)) {
            text = doctorName;
        } else if ("patientName".equals(bindContent)) {
            text = patiInfoName;
        } else if ("patientCardNo".equals(bindContent)) {
            text = cardNumber;
        } else if ("patientPrintQueueNO".equals(bindContent)) {
            text = printQueueNo;
        } else if ("roomName".equals(bindContent)) {
            text = roomName;
        } else if ("serialNumber".equals(bindContent)) {
            text = serialNumber;
        } else if ("queueOrderType".equals(bindContent)) {
            text = queueOrderType;
        } else if ("waitNumber".equals(bindContent)) {
            // Integer fields are turned into text, e.g. waitNumber 3 becomes "3"; string fields
            // pass through unchanged and may be null.
            text = String.valueOf(waitNumber);
        } else if ("curPosition".equals(bindContent)) {
            text = String.valueOf(curPosition);
        } else if ("queueState".equals(bindContent)) {
            text = stateText();
        } else if ("btnState".equals(bindContent)) {
            // A button label rather than a state: a checked-in record shows "已报到", and any other
            // shows "报到".
            text = isCheckedIn() ? "已报到" : "报到";
        } else {
            return null;
        }
        // Every known key ends here with the same fixed arguments, false and "standard"; only the
        // text differs.
        return Container2Item.initContainer2Item(false, "standard", text);
    }

    private boolean isCheckedIn() {
        // The null test must come first, because comparing a null Integer with 0 unboxes it and
        // throws NullPointerException. Any non-zero value, including a negative one, counts as
        // checked in.
        return stateId != null && stateId != 0;
    }

    private String stateText() {
        return isCheckedIn() ? "已报到" : "未报到";
    }
}
