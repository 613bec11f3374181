/*
 * Plain data holder for a doctor or other staff member, read by CallWinModel when it fills display
 * items and script parameters. Apart from its accessors, it only defines equality, which depends
 * on the ID alone.
 */
package cn.renleno.www.models.hwg;

public class Employee {
    private String doctorID;
    private String doctorName;
    private String doctorNameEn;
    /**
     * doctorSex, doctorTel, departmentID, departmentName and employeeType are not read by any of
     * CallWinModel's bindings or script parameters; only their accessors use them.
     */
    private String doctorSex;
    private String doctorDiploma;
    private String doctorTel;

    private String departmentID;
    private String departmentName;
    private String doctorTitle;//职称
    private String doctorTitleEn;
    private String doctorIntroduction;
    private String doctorQrImage;//图片的二维码
    private String doctorProfession;
    private String doctorPosition;
    private String doctorJob;

    /**
     * doctorImage and doctorQrImage are bound as IMG items in CallWinModel, so the display treats
     * their values as images rather than as text.
     */
    private String doctorImage;
    private String employeeType;

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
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

    public String getDoctorSex() {
        return doctorSex;
    }

    public void setDoctorSex(String doctorSex) {
        this.doctorSex = doctorSex;
    }

    public String getDoctorDiploma() {
        return doctorDiploma;
    }

    public void setDoctorDiploma(String doctorDiploma) {
        this.doctorDiploma = doctorDiploma;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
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

    public String getDoctorIntroduction() {
        return doctorIntroduction;
    }

    public void setDoctorIntroduction(String doctorIntroduction) {
        this.doctorIntroduction = doctorIntroduction;
    }

    public void setDoctorTel(String doctorTel) {
        this.doctorTel = doctorTel;
    }

    public String getDoctorTel() {
        return doctorTel;
    }

    public String getDoctorPosition() {
        return doctorPosition;
    }

    public void setDoctorPosition(String doctorPosition) {
        this.doctorPosition = doctorPosition;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDoctorProfession() {
        return doctorProfession;
    }

    public void setDoctorProfession(String doctorProfession) {
        this.doctorProfession = doctorProfession;
    }

    public String getDoctorJob() {
        return doctorJob;
    }

    public void setDoctorJob(String doctorJob) {
        this.doctorJob = doctorJob;
    }

    public String getDoctorQrImage() {
        return doctorQrImage;
    }

    public void setDoctorQrImage(String doctorQrImage) {
        this.doctorQrImage = doctorQrImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null.
        if (!(o instanceof Employee)) return false;
        Employee obj = (Employee) o;
        // Two employees are equal only when this one has a non-null ID equal to the other's ID;
        // every other field is ignored. An employee with a null ID equals nothing but itself. As a
        // result, two CallWinModels whose doctors lack IDs compare unequal unless they share the
        // same Employee instance.
        return this.getDoctorID() != null && this.getDoctorID().equals(obj.getDoctorID());
    }
}
