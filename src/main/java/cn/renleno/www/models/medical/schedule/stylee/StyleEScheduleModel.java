/*
 * Holds a schedule response: a check code, total and current page counters that start at 1, and a
 * list of Doctor entries. The list is kept in two fields that differ only in capitalisation.
 * setDoctors writes both, and getDoctors picks one of them.
 */
package cn.renleno.www.models.medical.schedule.stylee;

import java.util.List;

/**
 * Temporary:数据类策略模式模型-排班数据信息
 */

public class StyleEScheduleModel {
    public static String Tag = "StyleEScheduleModel";

    /**
     * 返回code
     */
    private String checkCode;

    private int totalPage = 1;
    private int curPage = 1;
    /**
     * 数据列表，每条数据内总是一个医生
     */
    public List<Doctor> Doctors;
    private List<Doctor> doctors;//保存从网络这边返数据的集合

    /**
     * Returns Doctors whenever it is not null, even if it is empty. So an empty Doctors list hides
     * a non-empty doctors list.
     */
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

    //获取总的页数
    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    //获取当前页数
    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
}
