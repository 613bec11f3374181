/*
 * Read-only doctor card data: clinic time, department name, head image URL, good_at, level name
 * and name, all strings that read null unless set by reflection.
 */
package cn.renleno.www.models.medical.schedule.stylek;

public class DoctorBeanK {
    private String clinicTime;
    private String department_name;
    /**
     * A URL string only; nothing here checks or loads it.
     */
    private String doctorHeadImageUrl;
    private String good_at;
    private String level_name;
    private String name;

    public String getClinicTime() {
        return clinicTime;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getDoctorHeadImageUrl() {
        return doctorHeadImageUrl;
    }

    public String getGood_at() {
        return good_at;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getName() {
        return name;
    }
}
