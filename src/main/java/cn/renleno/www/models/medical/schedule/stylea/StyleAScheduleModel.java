/*
 * Holds a schedule response: a check code, a list of Doctor entries and two paging counters. The
 * doctor list is kept in two fields that differ only in capitalisation. setDoctors writes both,
 * and getDoctors returns Doctors unless it is null, then doctors.
 */
package cn.renleno.www.models.medical.schedule.stylea;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import java.util.List;

/**
 * 风格A排班获取数据类
 */
public class StyleAScheduleModel {
    public static String Tag = "StyleADScheduleModel";

    private String checkCode;
    /**
     * 数据列表，每条数据内总是一个医生
     */
    private List<Doctor> Doctors;

    private List<Doctor> doctors;
    /**
     * Both counters start at 1, so a response that never sets them reads as page 1 of 1.
     */
    private int totalSize = 1;
    private int curPage = 1;

    public List<Doctor> getDoctors() {
        return Doctors != null ? Doctors : doctors;
    }

    public void setDoctors(List<Doctor> doctors) {
        Doctors = doctors;
        this.doctors = doctors;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCheckCode() {
        return checkCode;
    }


    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
}
