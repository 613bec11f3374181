/*
 * Read-only check-in ticket data: department, doctor, examination item, patient id and name,
 * printed queue number and room, all as strings. No field is assigned here, so each reads null
 * unless set by reflection.
 */
package cn.renleno.www.models.takenumber;

public class TNCheckInQueueModel {
    private String departmentName;
    private String doctorName;
    private String examinationItemName;
    private String patiInfoID;
    private String patiInfoName;
    private String printQueueNO;
    private String roomName;

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorName() {
        return doctorName;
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

    public String getRoomName() {
        return roomName;
    }
}
