/*
 * A serializable doctor entry with an id, name, title, info, image, department, schedule text,
 * room name and a remaining amount. Each field has a plain getter and setter that store and return
 * the value as given, with no checks or conversion.
 */
package cn.renleno.www.models.medical.schedule.stylel;

import java.io.Serializable;

public class DoctorBeanL implements Serializable {
    /**
     * doctorId : 000013
     * doctorName :
     * doctorTitle : 副主任医师
     * doctorInfo :
     * remainAmount : --
     * doctorImage :
     * departmentName : 肾内科
     * schedule : 2018-06-20上午  2018-06-21上午
     * roomName : 门诊楼五楼肾内科抗凝问诊诊间
     */

    private String doctorId;
    private String doctorName;
    private String doctorTitle;
    private String doctorInfo;
    /**
     * remainAmount is declared as Object rather than String or a number, so it can hold a value of
     * any type. getRemainAmount returns it as Object, and callers must check its type before
     * casting it or doing arithmetic with it.
     */
    private Object remainAmount;
    private String doctorImage;
    private String departmentName;
    /**
     * schedule is a single string that, as the sample above shows, may list more than one session.
     * Splitting it into separate sessions is left to callers.
     */
    private String schedule;
    private String roomName;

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

    public String getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(String doctorInfo) {
        this.doctorInfo = doctorInfo;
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

    public Object getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(Object remainAmount) {
        this.remainAmount = remainAmount;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
