/*
 * Serializable holder for one doctor's id, name and title with En counterparts, diploma, info
 * text, image, profession, phone and QR image string. All fields are plain strings read and
 * written through accessors with no checks. getDoctorInfo is the one getter that turns null into
 * an empty string.
 */
package cn.renleno.www.models.hospital.medical.clinicroom;

import java.io.Serializable;

public class DoctorModel implements Serializable {
    private String DocQrImg;
    
    /**
     * The no-argument constructor leaves every field null, so values arrive only through the
     * setters.
     */
    public DoctorModel() {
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
    
    public String getDoctorNameEn() {
        return doctorNameEn;
    }
    
    public void setDoctorNameEn(String doctorNameEn) {
        this.doctorNameEn = doctorNameEn;
    }
    
    public String getDoctorTitle() {
        return doctorTitle;
    }
    
    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }
    
    public String getDoctorTitleEn() {
        return doctorTitleEn;
    }
    
    public void setDoctorTitleEn(String doctorTitleEn) {
        this.doctorTitleEn = doctorTitleEn;
    }
    
    public String getDoctorDiploma() {
        return doctorDiploma;
    }
    
    public void setDoctorDiploma(String doctorDiploma) {
        this.doctorDiploma = doctorDiploma;
    }
    
    public String getDoctorInfo() {
        // Returns "" instead of null, so callers can show or concatenate the info text without a
        // null check; every other getter here can return null.
        return doctorInfo == null ? "" : doctorInfo;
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
    
    public String getProfession() {
        return profession;
    }
    
    public void setProfession(String profession) {
        this.profession = profession;
    }
    
    /**
     * Field declarations sit below the accessors; their order has no effect on behaviour or
     * serialization.
     */
    private String doctorId;
    private String doctorTel;// 医生电话
    private String doctorName, doctorNameEn, doctorTitle, doctorTitleEn, doctorDiploma, doctorInfo, doctorImage, profession, schedule;
    
    public String getDocQrImg() {
        return DocQrImg;
    }
    
    /**
     * The capitalised field is written here; it is read only through getDocQrImg.
     */
    public void setDocQrImg(String docQrImg) {
        DocQrImg = docQrImg;
    }

    public String getDoctorTel() {
        return doctorTel;
    }

    public void setDoctorTel(String doctorTel) {
        this.doctorTel = doctorTel;
    }
}
