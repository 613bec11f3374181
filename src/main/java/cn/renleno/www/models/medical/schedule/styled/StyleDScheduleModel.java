/*
 * Holds a schedule response: a check code, a list of Doctor entries and paging counters that start
 * at 1. The list is kept twice under two capitalisations. setDoctors fills both, and getDoctors
 * reads Doctors first, falling back to doctors only when Doctors is null.
 */
package cn.renleno.www.models.medical.schedule.styled;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import java.util.List;

/**
 * 数据类策略模式模型[服务器A]-科室医生信息url
 */

public class StyleDScheduleModel {
    public static String Tag = "StyleADScheduleModel";

    /**
     * 返回code
     */
    private String checkCode;

    /**
     * 数据列表，每条数据内总是一个医生
     */
    public List<Doctor> Doctors;
    /**
     * Both list fields are public, so a direct write to one bypasses setDoctors. A non-null
     * Doctors then wins in getDoctors even if doctors was changed.
     */
    public List<Doctor> doctors;
    private int totalSize = 1;
    private int curPage = 1;

    public List<Doctor> getDoctors() {
        return Doctors != null ? Doctors : doctors;
    }

    public void setDoctors(List<Doctor> doctors) {
        Doctors = doctors;
        this.doctors = doctors;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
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
