/*
 * Holds one inpatient's record: identity, admission and ward placement, care and diet notes,
 * assigned doctor and nurse, infant and pregnancy details, and a list of nursing items. Most
 * string getters fold null or empty into an empty string. getId, getDeptCode, getDeptName,
 * getWardCode, getBed, getWeight, getNurseLevelId, getNurseLevelColor, getDoctorId, getNurseId,
 * getBak, getPregnancyway and getPregnancystate return the stored value as is, so they can return
 * null. Every setter stores what it is given without checks. BedMac reads this object through its
 * getters when it builds its JSON.
 */
package cn.renleno.www.models.hospital.avc.inpatient;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Inpatient implements Serializable {
    /**
     * TAG and the nurse level codes below are String constants, so compare them with equals rather
     * than ==.
     */
    public static final String TAG = "Inpatient";

    //护理级别
    public static final String NURSE_LEVEL_1 = "1";//特殊护理
    public static final String NURSE_LEVEL_2 = "2";//一级护理
    public static final String NURSE_LEVEL_3 = "3";//二级护理
    public static final String NURSE_LEVEL_4 = "4";//三级护理

    private String id;// "id": "455",
    private String patientId;// "patientId": "1",
    private String patientName;// "patientName": "1",
    private String inHospitalId;// "inHospitalId": "199702",
    /**
     * A primitive int, so it starts at 0 and is never null; BedMac writes it into its JSON as a
     * number.
     */
    private int inHospitalCount;// "inHospitalCount": 0,
    private String sex;// "sex": "男",
    private String ageDesc;// "ageDesc": "20岁",
    private String deptCode;// "deptCode": "cszkb",
    private String deptName;// "deptName": "儿科病房",

    private String wardCode;// "wardCode": "gzkb1",
    private String room;// "room": "4",
    private String bed;// "bed": "11",


    private String diagnosis;// "diagnosis": "",

    /**
     * On a newly constructed object, this field starts at the moment of construction rather than
     * null. So do outHospitalTime, operationTime, inHospitalWardTime and outHospitalWardTime
     * below, so a formatter reading them gets the creation time when nothing else was set.
     */
    private Date inHospitalTime = new Date();// "inHospitalTime": "2018-07-10 12:00:33",

    /**
     * Unlike the admission time, birthday starts as null, as do pregnancytime and
     * monitoringRoomTime.
     */
    private Date birthday;// "birthday": "2016-06-08 00:00:00",
    private String weight;// "weight": "",

    private Date outHospitalTime = new Date();// "outHospitalTime": "",
    private Date operationTime = new Date();// "operationTime": "",
    private Date inHospitalWardTime = new Date();// "inHospitalWardTime": "",
    private Date outHospitalWardTime = new Date();// "outHospitalWardTime": "",
    private String nurseLevelId;// "nurseLevelId": "",
    private String nurseLevelName;// "nurseLevelName": "",
    private String nurseLevelColor;// 护理级别颜色

    private String chargeType;// "chargeType": "", 付费类型
    private String drugFeedback;// "drugFeedback": "", 药物反馈
    private String diet;// "diet": "",饮食禁忌

    private String safetyItem;// "safetyItem": "",安全类别
    private String illnessStatus;// "illnessStatus": "", 患者病情(病危一级、病危二级、病重、正常)
    private String isolationType;// "isolationType": "", 隔离

    private String doctorId;// "doctorId": "",  医生Id
    private String doctorName;// "doctorName": "",  医生姓名
    private String doctorImg;//"",医生头像
    private String nurseId;// "nurseId": "", 护士Id
    private String nurseName;// "nurseName": "",护士姓名
    private String nurseImg;//"",护士头像

    /**
     * A primitive int that starts at 0, the value the note marks as a normal infant.
     */
    private int babyType;//婴儿类型(0正常婴儿/1早产儿)

    private String bak;// 备注

    private Date pregnancytime;//预产期

    private String pregnancyway; //分娩方式

    private int pregnancycount; //孕产次

    private String pregnancystate; //特殊情况

    /**
     * Serializing an Inpatient also writes this list, so when it is non-null its elements must be
     * serializable.
     */
    private List<NursingItem> patientprojects;//工作量记录

    private String isAllergy;// 是否过敏
    private Date monitoringRoomTime;// 进入监护室时间

    /**
     * Returns an empty string for null or empty, the same rule most string getters here follow.
     */
    public String getIsAllergy() {
        return TextUtils.isEmpty(isAllergy) ? "" : isAllergy;
    }

    /**
     * Returns the stored Date itself, which may be null. As with the other Date getters, a caller
     * that mutates it changes this record.
     */
    public Date getMonitoringRoomTime() {
        return monitoringRoomTime;
    }

    public int getBabyType() {
        return babyType;
    }

    public void setBabyType(int babyType) {
        this.babyType = babyType;
    }

    public String getNurseLevelColor() {
        return nurseLevelColor;
    }

    public void setNurseLevelColor(String nurseLevelColor) {
        this.nurseLevelColor = nurseLevelColor;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one comes back as "".
     */
    public String getDoctorImg() {
        return TextUtils.isEmpty(doctorImg) ? "" : doctorImg;
    }

    public void setDoctorImg(String doctorImg) {
        this.doctorImg = doctorImg;
    }

    public String getNurseImg() {
        return TextUtils.isEmpty(nurseImg) ? "" : nurseImg;
    }

    public void setNurseImg(String nurseImg) {
        this.nurseImg = nurseImg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return TextUtils.isEmpty(patientId) ? "" : patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return TextUtils.isEmpty(patientName) ? "" : patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getInHospitalId() {
        return TextUtils.isEmpty(inHospitalId) ? "" : inHospitalId;
    }

    public void setInHospitalId(String inHospitalId) {
        this.inHospitalId = inHospitalId;
    }

    public int getInHospitalCount() {
        return inHospitalCount;
    }

    public void setInHospitalCount(int inHospitalCount) {
        this.inHospitalCount = inHospitalCount;
    }

    public String getSex() {
        return TextUtils.isEmpty(sex) ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAgeDesc() {
        return TextUtils.isEmpty(ageDesc) ? "" : ageDesc;
    }

    public void setAgeDesc(String ageDesc) {
        this.ageDesc = ageDesc;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    /**
     * Normalised to an empty string. BedMac uses this value, not its own room field, for the JSON
     * "room" key.
     */
    public String getRoom() {
        return TextUtils.isEmpty(room) ? "" : room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Returns the raw value, which can be null, unlike BedMac.getBed, which folds null into an
     * empty string.
     */
    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getDiagnosis() {
        return TextUtils.isEmpty(diagnosis) ? "" : diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Static accessor for TAG, whose value is "Inpatient".
     */
    public static String getTAG() {
        return TAG;
    }

    public Date getInHospitalTime() {
        return inHospitalTime;
    }

    /**
     * Accepts null, which replaces the construction-time default; getInHospitalTime then returns
     * null.
     */
    public void setInHospitalTime(Date inHospitalTime) {
        this.inHospitalTime = inHospitalTime;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Not normalised: a null weight comes back as null, and BedMac's JSON then has no "weight"
     * key.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public Date getOutHospitalTime() {
        return outHospitalTime;
    }

    public void setOutHospitalTime(Date outHospitalTime) {
        this.outHospitalTime = outHospitalTime;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Date operationTime) {
        this.operationTime = operationTime;
    }

    public Date getInHospitalWardTime() {
        return inHospitalWardTime;
    }

    public void setInHospitalWardTime(Date inHospitalWardTime) {
        this.inHospitalWardTime = inHospitalWardTime;
    }

    public Date getOutHospitalWardTime() {
        return outHospitalWardTime;
    }

    public void setOutHospitalWardTime(Date outHospitalWardTime) {
        this.outHospitalWardTime = outHospitalWardTime;
    }

    public String getNurseLevelId() {
        return nurseLevelId;
    }

    public void setNurseLevelId(String nurseLevelId) {
        this.nurseLevelId = nurseLevelId;
    }

    /**
     * Normalised to an empty string. This name, not nurseLevelId or nurseLevelColor, is the only
     * nurse level value BedMac sends in its JSON.
     */
    public String getNurseLevelName() {
        return TextUtils.isEmpty(nurseLevelName) ? "" : nurseLevelName;
    }

    public void setNurseLevelName(String nurseLevelName) {
        this.nurseLevelName = nurseLevelName;
    }

    public String getChargeType() {
        return TextUtils.isEmpty(chargeType) ? "" : chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getDrugFeedback() {
        return TextUtils.isEmpty(drugFeedback) ? "" : drugFeedback;
    }

    public void setDrugFeedback(String drugFeedback) {
        this.drugFeedback = drugFeedback;
    }

    public String getDiet() {
        return TextUtils.isEmpty(diet) ? "" : diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getSafetyItem() {
        return TextUtils.isEmpty(safetyItem) ? "" : safetyItem;
    }

    public void setSafetyItem(String safetyItem) {
        this.safetyItem = safetyItem;
    }

    public String getIllnessStatus() {
        return TextUtils.isEmpty(illnessStatus) ? "" : illnessStatus;
    }

    public void setIllnessStatus(String illnessStatus) {
        this.illnessStatus = illnessStatus;
    }

    public String getIsolationType() {
        return TextUtils.isEmpty(isolationType) ? "" : isolationType;
    }

    public void setIsolationType(String isolationType) {
        this.isolationType = isolationType;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return TextUtils.isEmpty(doctorName) ? "" : doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getNurseId() {
        return nurseId;
    }

    public void setNurseId(String nurseId) {
        this.nurseId = nurseId;
    }

    public String getNurseName() {
        return TextUtils.isEmpty(nurseName) ? "" : nurseName;
    }

    public void setNurseName(String nurseName) {
        this.nurseName = nurseName;
    }

    public String getBak() {
        return bak;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }

    /**
     * May be null, since the field has no default. BedMac formats it with a different DateUtil
     * pattern from the other dates.
     */
    public Date getPregnancytime() {
        return pregnancytime;
    }

    public void setPregnancytime(Date pregnancytime) {
        this.pregnancytime = pregnancytime;
    }

    /**
     * Not normalised like most strings here, so a stored null reaches callers unchanged.
     */
    public String getPregnancyway() {
        return pregnancyway;
    }

    public void setPregnancyway(String pregnancyway) {
        this.pregnancyway = pregnancyway;
    }

    public int getPregnancycount() {
        return pregnancycount;
    }

    public void setPregnancycount(int pregnancycount) {
        this.pregnancycount = pregnancycount;
    }

    public String getPregnancystate() {
        return pregnancystate;
    }

    public void setPregnancystate(String pregnancystate) {
        this.pregnancystate = pregnancystate;
    }

    /**
     * Returns the stored list itself, or null if it was never set; changes to that list change
     * this record.
     */
    public List<NursingItem> getPatientprojects() {
        return patientprojects;
    }

    public void setPatientprojects(List<NursingItem> patientprojects) {
        this.patientprojects = patientprojects;
    }
}
