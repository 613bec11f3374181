/*
 * A serializable record of one schedule slot. It holds schema, type, department, doctor and
 * work-session ids, a doctor name, treatment begin and end times, two resource amounts, a level
 * name and a department name. Every field is a String with a plain getter and setter. Nothing is
 * parsed or checked, so each value stays exactly as set and is null until set.
 */
package cn.renleno.www.models.medical.schedule.stylej;

import java.io.Serializable;

/**
 * 临时: 数据实体
 */

public class DoctorBeanJ implements Serializable {

    /**
     * schemaID : 891678
     * typeID : 13
     * departmentID : 498
     * doctorID : 21325
     * doctorName :
     * workSessionID : 1808
     * treatmentBeginTime : 2018-09-11 00:00:00
     * treatmentEndTime : 2018-09-11 12:00:00
     * resourceAmount1 : 0
     * resourceAmount2 : 0
     * level_name : 无
     * department_name :
     */

    private String schemaID;
    /**
     * The ids are text, so values such as "013" and "13" are not equal. Compare them as strings,
     * not as numbers.
     */
    private String typeID;
    private String departmentID;
    private String doctorID;
    private String doctorName;
    private String workSessionID;
    /**
     * Begin and end times are plain strings, so ordering them or working out a duration needs the
     * caller to parse them first.
     */
    private String treatmentBeginTime;
    private String treatmentEndTime;
    /**
     * The resource amounts are strings too. Arithmetic on them needs parsing, and a value that is
     * not a number is kept unchanged.
     */
    private String resourceAmount1;
    private String resourceAmount2;
    /**
     * These two fields keep their underscore names, and their accessors follow them as
     * getLevel_name/setLevel_name and getDepartment_name/setDepartment_name.
     */
    private String level_name;
    private String department_name;

    public String getSchemaID() {
        return schemaID;
    }

    public void setSchemaID(String schemaID) {
        this.schemaID = schemaID;
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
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

    public String getWorkSessionID() {
        return workSessionID;
    }

    public void setWorkSessionID(String workSessionID) {
        this.workSessionID = workSessionID;
    }

    public String getTreatmentBeginTime() {
        return treatmentBeginTime;
    }

    public void setTreatmentBeginTime(String treatmentBeginTime) {
        this.treatmentBeginTime = treatmentBeginTime;
    }

    public String getTreatmentEndTime() {
        return treatmentEndTime;
    }

    public void setTreatmentEndTime(String treatmentEndTime) {
        this.treatmentEndTime = treatmentEndTime;
    }

    public String getResourceAmount1() {
        return resourceAmount1;
    }

    public void setResourceAmount1(String resourceAmount1) {
        this.resourceAmount1 = resourceAmount1;
    }

    public String getResourceAmount2() {
        return resourceAmount2;
    }

    public void setResourceAmount2(String resourceAmount2) {
        this.resourceAmount2 = resourceAmount2;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }
}
