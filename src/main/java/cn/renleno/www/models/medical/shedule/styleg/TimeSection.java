/*
 * Pairs a time-of-day name with the Doct entries in that slot; DoctorScheduleModel1.init creates
 * these with 上午 or 下午 names and empty, non-null Doct lists when sections are missing.
 */
package cn.renleno.www.models.medical.shedule.styleg;

import cn.renleno.www.models.medical.shedule.stylebc.Doct;
import java.io.Serializable;
import java.util.List;

/**
 *  出诊时段及该时段的医生
 *
 */
public class TimeSection implements Serializable {

    private String name;// 上下午

    private List<Doct> doctList; // 医生信息

    public List<Doct> getDoctList() {
        return doctList;
    }

    public void setDoctList(List<Doct> doctList) {
        this.doctList = doctList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
