package cn.renleno.www.models.medical.schedule.stylel;

import java.util.List;

public class DepartmentBeanL {
    private String departmentId;
    private String departmentName;
    private List<Object> doctors;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public List<Object> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<Object> doctors) {
        this.doctors = doctors;
    }
}
