/*
 * Wraps a list of DoctorBeanL entries together with a check code. Both are plain fields with a
 * getter and setter, and both stay null until set.
 */
package cn.renleno.www.models.medical.schedule.stylel;

import java.io.Serializable;
import java.util.List;

public class DoctorsModelL implements Serializable {
    private String checkCode;
    private List<DoctorBeanL> doctors;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<DoctorBeanL> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<DoctorBeanL> doctors) {
        this.doctors = doctors;
    }
}
