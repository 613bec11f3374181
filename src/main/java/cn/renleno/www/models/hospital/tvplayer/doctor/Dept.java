/*
 * Department with a code, a name and its doctors; the name and doctor list can be replaced, while
 * the code has only a getter.
 */
package cn.renleno.www.models.hospital.tvplayer.doctor;

import java.util.List;

public class Dept {
    private String deptCode;
    private String deptName;
    /**
     * Stored and returned as given, so callers share the same list with this object.
     */
    private List<DoctorInfo> doctorInfoList;

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public List<DoctorInfo> getDoctorInfoList() {
        return doctorInfoList;
    }

    public void setDoctorInfoList(List<DoctorInfo> doctorInfoList) {
        this.doctorInfoList = doctorInfoList;
    }
}
