package cn.renleno.www.models.medical.schedule.stylel;

import java.io.Serializable;
import java.util.List;

/**
 * A department of a floor with its doctors on duty.
 */
public class DepartmentBeanL implements Serializable, Cloneable {
    private String departmentId;
    private String departmentName;
    private List<DoctorBeanL> doctors;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public List<DoctorBeanL> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<DoctorBeanL> doctors) {
        this.doctors = doctors;
    }

    /**
     * A shallow copy, so a page can be given its own doctors list.
     */
    @Override
    public DepartmentBeanL clone() {
        try {
            return (DepartmentBeanL) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
