/*
 * Holds a page of Dept entries plus paging state and a check code. init normalizes every non-null
 * Dept so its time sections include both a 上午 and a 下午 entry, in that order, adding empty ones
 * where missing. It must run after setDeptList and before anything relies on those two sections
 * being present.
 */
package cn.renleno.www.models.medical.shedule.styleg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 出诊医生表model
 *
 */
public class DoctorScheduleModel1 implements Serializable {
    public static String Tag = "StyleGScheduleModel";

    private String checkCode;//验证码

    private int totalPage = 1;

    private int curPage = 0;

    private List<Dept> deptList;

    public void init() {
        if (deptList != null) {
            for (Dept dept : deptList) {
                if (dept != null) {
                    List<TimeSection> timeSections = dept.getTimeSections();
                    // A null list is replaced by a new one stored back on the Dept, so the
                    // sections added below land on the Dept itself.
                    if(timeSections == null) {
                        timeSections = new ArrayList<>();
                        dept.setTimeSections(timeSections);
                    }

                    // An empty list gets both sections, each with an empty Doct list rather than
                    // null.
                    if(timeSections.size() == 0) {
                        TimeSection tsm = new TimeSection();
                        tsm.setName("上午");
                        tsm.setDoctList(new ArrayList<>());
                        timeSections.add(tsm);

                        tsm = new TimeSection();
                        tsm.setName("下午");
                        tsm.setDoctList(new ArrayList<>());
                        timeSections.add(tsm);
                    } else if(timeSections.size() == 1) {
                        TimeSection tsm = timeSections.get(0);
                        String name = tsm.getName();
                        if(!TextUtils.isEmpty(name) && name.equalsIgnoreCase("上午")) {
                            tsm = new TimeSection();
                            tsm.setName("下午");
                            tsm.setDoctList(new ArrayList<>());
                            timeSections.add(tsm);
                        } else if(!TextUtils.isEmpty(name) && name.equalsIgnoreCase("下午")) {
                            tsm = new TimeSection();
                            tsm.setName("上午");
                            tsm.setDoctList(new ArrayList<>());
                            timeSections.add(0, tsm);
                        }
                    }
                }
            }
        }
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<Dept> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<Dept> deptList) {
        this.deptList = deptList;
    }

    public static String getTag() {
        return Tag;
    }

    /**
     * Changes the shared static Tag seen by every instance.
     */
    public static void setTag(String tag) {
        Tag = tag;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

}
