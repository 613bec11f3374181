/*
 * Serializable department record made of an int id, four string fields and three fields typed as
 * Object. Getters and setters pass references straight through.
 */
package cn.renleno.www.models.takenumber;

import java.io.Serializable;

public class TNDeptModel implements Serializable {

    /**
     * The field is spelled iD but is reached through getID and setID. It defaults to 0 when unset.
     */
    private int iD;
    /**
     * departmentID is a String kept apart from the int iD field, and this class does not keep the
     * two in step.
     */
    private String departmentID;
    private String departmentName;
    private String departIntroduction;
    private String departmentType;
    /**
     * note, departmentNo and departmentNameEn are typed Object, so callers must check the runtime
     * type of whatever was stored before casting it.
     */
    private Object note;
    private Object departmentNo;
    private Object departmentNameEn;

    public int getID() {
        return iD;
    }

    public void setID(int iD) {
        this.iD = iD;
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

    public String getDepartIntroduction() {
        return departIntroduction;
    }

    public void setDepartIntroduction(String departIntroduction) {
        this.departIntroduction = departIntroduction;
    }

    public String getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(String departmentType) {
        this.departmentType = departmentType;
    }

    public Object getNote() {
        return note;
    }

    public void setNote(Object note) {
        this.note = note;
    }

    public Object getDepartmentNo() {
        return departmentNo;
    }

    public void setDepartmentNo(Object departmentNo) {
        this.departmentNo = departmentNo;
    }

    public Object getDepartmentNameEn() {
        return departmentNameEn;
    }

    public void setDepartmentNameEn(Object departmentNameEn) {
        this.departmentNameEn = departmentNameEn;
    }

}
