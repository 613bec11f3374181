package cn.renleno.www.models.hospital.medical.selfservice;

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
    private int stateId;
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

    public int getStateId() {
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
}
