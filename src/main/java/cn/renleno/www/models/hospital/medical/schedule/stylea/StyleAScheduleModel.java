/*
 * Holds one page of doctor schedule results: the doctor list, a check code, and paging counters
 * that both start at 1.
 */
package cn.renleno.www.models.hospital.medical.schedule.stylea;

import java.util.List;

public class StyleAScheduleModel {
    public static String Tag = "StyleADScheduleModel";
    /**
     * The list is kept under two names that differ only in case. setDoctors writes both, and
     * getDoctors returns the capitalized one unless it is null.
     */
    private List<Doctor> Doctors;
    private List<Doctor> doctors;
    private String checkCode;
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
