package cn.renleno.www.models.medical.selfservice;

public class Queue {
    private String appointmentTime;
    private String departmentName;
    private String doctorName;
    private String entryName;
    private boolean examinationItemName;
    private String patiInfoID;
    private String patiInfoName;
    private boolean printQueueNO;
    private boolean queueNO;
    private boolean queueOrder;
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

    public boolean isExaminationItemName() {
        return examinationItemName;
    }

    public String getPatiInfoID() {
        return patiInfoID;
    }

    public String getPatiInfoName() {
        return patiInfoName;
    }

    public boolean isPrintQueueNO() {
        return printQueueNO;
    }

    public boolean isQueueNO() {
        return queueNO;
    }

    public boolean isQueueOrder() {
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
