package cn.renleno.www.models.takenumber;

public class TNDoctorModel {
    private String departmentID;
    private String doctorID;
    private String doctorName;
    private String roomID;
    private boolean remain;

    public String getDepartmentID() {
        return departmentID;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getRoomID() {
        return roomID;
    }

    public boolean isRemain() {
        return remain;
    }
}
