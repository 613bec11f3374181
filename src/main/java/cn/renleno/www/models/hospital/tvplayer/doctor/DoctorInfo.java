/*
 * Doctor profile for display: department code and name, doctor code, name, title, type, photo and
 * video URLs, introduction and ward code. The display fields have setters, while the department
 * fields, doctor code and ward code can only be read, so they keep whatever the object was filled
 * with.
 */
package cn.renleno.www.models.hospital.tvplayer.doctor;

public class DoctorInfo {
    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorName;
    private String doctorTitle;
    private String doctorType;
    private String imgUrl;
    private String introduction;
    private String wardCode;
    /**
     * Optional video URL; null unless set.
     */
    private String videoUrl;

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorCode() {
        return doctorCode;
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

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getWardCode() {
        return wardCode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
