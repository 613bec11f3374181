/*
 * Read-only record of one self-service queue ticket: appointment and slot times, department,
 * doctor, room, examination item, patient id and name, printed and numeric queue numbers, order
 * and order type, serial number and a state id.
 */
package cn.renleno.www.models.medical.selfservice;

public class Queue {
    private String appointmentTime;
    private String departmentName;
    private String doctorName;
    private String entryName;
    private String examinationItemName;
    private String patiInfoID;
    private String patiInfoName;
    /**
     * The printed number is text while queueNO is an int; they are separate fields and nothing
     * here keeps them in step.
     */
    private String printQueueNO;
    /**
     * The int fields default to 0 when never assigned, so a 0 cannot be told apart from a missing
     * value.
     */
    private int queueNO;
    private int queueOrder;
    private String queueOrderType;
    private String roomName;
    private String serialNumber;
    private String slotTime;
    private int stateID;

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getExaminationItemName() {
        return examinationItemName;
    }

    public String getPatiInfoID() {
        return patiInfoID;
    }

    public String getPatiInfoName() {
        return patiInfoName;
    }

    public String getPrintQueueNO() {
        return printQueueNO;
    }

    public int getQueueNO() {
        return queueNO;
    }

    public int getQueueOrder() {
        return queueOrder;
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

    public String getSlotTime() {
        return slotTime;
    }

    public int getStateID() {
        return stateID;
    }
}
