/*
 * Read-only department ID and name, with a doctor's name and title; there are no setters or
 * constructor, so every field is null until something outside the class fills it.
 */
package cn.renleno.www.models.androidCall;

public class LoginDeptModel {
    private String departmentID;
    private String departmentName;
    private String doctorName;
    private String doctorTitle;

    public String getDepartmentID() {
        return departmentID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }
}
