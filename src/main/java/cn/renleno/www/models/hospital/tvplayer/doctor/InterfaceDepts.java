/*
 * Wrapper holding the department list, which can be read and replaced.
 */
package cn.renleno.www.models.hospital.tvplayer.doctor;

import java.util.List;

public class InterfaceDepts {
    private List<Dept> deptList;

    public List<Dept> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<Dept> deptList) {
        this.deptList = deptList;
    }
}
