/*
 * A serializable doctor entry holding an id, name, title, image, department, schedule text and a
 * work-session name. Every field is public. The work-session name is stored twice, and its getter
 * prefers WorkSessionName unless that field is null or empty.
 */
package cn.renleno.www.models.medical.schedule.stylee;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Temporary:数据类策略模式模型-医生信息
 */

public class Doctor implements Serializable {
    /**
     * setWorkSessionName writes both fields, but because the fields are public, direct writes can
     * make them differ. getWorkSessionName then returns WorkSessionName whenever it has text.
     */
    public String WorkSessionName;
    public String workSessionName;//上下午（全天）
    public String doctorId;
    public String doctorName;
    public String doctorTitle;//主任医师
    public String doctorImage;
    public String departmentName;

    public String schedule;     // 日期

    /**
     * For example, WorkSessionName null with workSessionName "AM" returns "AM". If both are empty,
     * the lowercase value is returned as it stands.
     */
    public String getWorkSessionName() {
        return TextUtils.isEmpty(WorkSessionName) ? workSessionName : WorkSessionName;
    }

    public void setWorkSessionName(String workSessionName) {
        WorkSessionName = workSessionName;
        this.workSessionName = workSessionName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
