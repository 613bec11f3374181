/*
 * One page of a doctor list reply: the page number, the doctors on that page and the total count,
 * all read through getters only.
 */
package cn.renleno.www.models.tvplayer.doctor;

import cn.renleno.www.models.hospital.tvplayer.doctor.DoctorInfo;

import java.util.List;

public class InterfaceDoctorInfos {
    private int curPage;
    private List<DoctorInfo> doctorInfoList;
    private int total;

    public int getCurPage() {
        return curPage;
    }

    public List<DoctorInfo> getDoctorInfoList() {
        return doctorInfoList;
    }

    public int getTotal() {
        return total;
    }
}
