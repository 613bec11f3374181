package cn.renleno.www.models.takenumber;

public class TNCheckInQueueModel {
    private String departmentName;
    private String doctorName;
    private boolean examinationItemName;
    private String patiInfoID;
    private String patiInfoName;
    private boolean printQueueNO;
    private String roomName;

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorName() {
        return doctorName;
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

    public String getRoomName() {
        return roomName;
    }
}
