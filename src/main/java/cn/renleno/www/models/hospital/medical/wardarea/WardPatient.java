/*
 * Serializable record of one inpatient's ward details, all held as strings. Besides plain
 * accessors it offers getText, which returns a field chosen by its name as a string.
 */
package cn.renleno.www.models.hospital.medical.wardarea;

import java.io.Serializable;

public class WardPatient implements Serializable {

    private String patientName;
    private String sex;
    /**
     * Age and admission date are plain strings with no parsing or format check.
     */
    private String age;
    private String inpatientNo;
    private String admissDate;
    private String bedRoomNo;
    private String bedNo;
    private String chargType;
    private String tendStatus;
    private String isPoor;//是否为贫困患者
    private String diagnosis;//诊断信息

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getInpatientNo() {
        return inpatientNo;
    }

    public void setInpatientNo(String inpatientNo) {
        this.inpatientNo = inpatientNo;
    }

    public String getAdmissDate() {
        return admissDate;
    }

    public void setAdmissDate(String admissDate) {
        this.admissDate = admissDate;
    }

    public String getBedRoomNo() {
        return bedRoomNo;
    }

    public void setBedRoomNo(String bedRoomNo) {
        this.bedRoomNo = bedRoomNo;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getChargType() {
        return chargType;
    }

    public void setChargType(String chargType) {
        this.chargType = chargType;
    }

    public String getTendStatus() {
        return tendStatus;
    }

    public void setTendStatus(String tendStatus) {
        this.tendStatus = tendStatus;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getIsPoor() {
        return isPoor;
    }

    public void setIsPoor(String isPoor) {
        this.isPoor = isPoor;
    }

    /**
     * Matches propertyName case-sensitively against the field names; e.g. "bedNo" returns the bed
     * number. An unknown or null name returns "". A known name whose field was never set returns
     * null, so callers must handle both results.
     */
    public String getText(String propertyName) {
        // Starts empty so that a name matching no branch yields "" rather than null.
        String result = "";
        if ("patientName".equals(propertyName)) {
            result = patientName;
        } else if ("sex".equals(propertyName)) {
            result = sex;
        } else if ("age".equals(propertyName)) {
            result = age;
        } else if ("inpatientNo".equals(propertyName)) {
            result = inpatientNo;
        } else if ("admissDate".equals(propertyName)) {
            result = admissDate;
        } else if ("bedRoomNo".equals(propertyName)) {
            result = bedRoomNo;
        } else if ("bedNo".equals(propertyName)) {
            result = bedNo;
        } else if ("chargType".equals(propertyName)) {
            result = chargType;
        } else if ("tendStatus".equals(propertyName)) {
            result = tendStatus;
        } else if ("isPoor".equals(propertyName)) {
            result = isPoor;
        } else if ("diagnosis".equals(propertyName)) {
            result = diagnosis;
        }
        return result;
    }
}
