/*
 * Holds a schedule response as a limit and a list of DoctorBeanK entries. Neither field has a
 * setter, so Java code can only read them through the two getters.
 */
package cn.renleno.www.models.medical.schedule.stylek;

import java.io.Serializable;
import java.util.List;

public class ScheduleStyleKModel implements Serializable{

    /**
     * code : 0
     * message :
     * limit : 1
     * data : [{"诊区代码":"01","诊区名称":"风湿病诊区","挂号日期":"20180711","上下午":0,"挂号数":0,"诊室代码":"02","诊室名称":"风湿病门诊诊室","排班ID":"228213","医生ID":"8038","医生工号":"8038","职称名称":"主任医师","专业科目":"血液专业"}]
     */

    private int limit;
    private List<DoctorBeanK> data;

    /**
     * 最大页数
     */
    public int getTotalPage() {
        // The page count is read straight from limit. It is 0 until limit is filled, and the
        // doctor list stays null until data is filled.
        return limit;
    }

    public List<DoctorBeanK> getDoctorList() {
        return data;
    }
}
