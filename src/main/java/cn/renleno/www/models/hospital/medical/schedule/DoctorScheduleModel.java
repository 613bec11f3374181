package cn.renleno.www.models.hospital.medical.schedule;

import java.util.List;

/**
 * One page of the doctor schedule: the doctors on duty and the paging.
 */
public class DoctorScheduleModel {
    private int curPage;
    private int totalSize;
    private List<DoctorModel> doctorList;

    public int getCurPage() {
        return curPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<DoctorModel> getDoctorList() {
        return doctorList;
    }
}
