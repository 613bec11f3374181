/*
 * Holds one medical advice record as public string and Date fields, each with a getter and setter,
 * and turns two coded fields into display text. The long-term/temporary flag and the processing
 * state are stored as numeric code strings and mapped through the two static label arrays. A
 * source-only annotation, TextSideType, marks an int field that carries one of four layout
 * constants and defaults to -1.
 */
package cn.renleno.www.models.hospital.tvplayer.medicaladvice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

/**
 * 医嘱
 */

public class MedicalAdvice {

    /**
     * Label order matters: parseAdviceLongTermFlag maps code "1" to index 0 (临时, temporary) and
     * code "2" to index 1 (长期, long-term).
     */
    public static final String[] ADVICE_FLAG_INFOS = {"临时","长期"};
    /**
     * parseAdviceState maps codes "1", "2" and "3" to indexes 0, 1 and 2: start execution, stop
     * and cancel.
     */
    public static final String[] ADVICE_STATE_INFOS = {"开始执行","停止","取消"};

    public String adviceId; //医嘱ID
    public String inHospitalId; //入院ID
    public String longTempFlag;//长期\临时标识
    public String adviceType; //医嘱类别
    public String adviceContent; //医嘱内容
    public String frequency; //频次
    public String applyMethod;//用法
    public String adviceRemark; //医嘱备注
    public String adviceState; //医嘱处理方式
    public String adviceGroupId; //医嘱成组号

    public String startDoctorId;  //开始医生的Id
    public String startDoctorName;  //开始医生的姓名
    public String startNurseId;  //开始护士的Id
    public String startNurseName;  //开始护士的姓名
    public Date startTime;        //开始时间

    public String stopDoctorId; //停止医生Id
    public String stopDoctorName; //停止医生姓名
    public String stopNurseId; //停止护士Id
    public String stopNurseName; //停止护士姓名
    public Date stopTime; //停止时间

    public Date updateTime;//更新时间


    /**
     * 解析存储长期/临时医嘱的参数
     */
    public String parseAdviceLongTermFlag(){
        // Calling equalsIgnoreCase on the literal lets a null flag fall through to the empty
        // string instead of throwing. For example, "2" gives 长期, while "0", "3" or null give "".
        if("1".equalsIgnoreCase(longTempFlag)){
            return ADVICE_FLAG_INFOS[0];
        }else if("2".equalsIgnoreCase(longTempFlag)){
            return ADVICE_FLAG_INFOS[1];
        }else {
            return "";
        }
    }

    /**
     * 解析存储医嘱处理类别的参数
     */
    public String parseAdviceState(){
        // Uses the same literal-first comparison. Any code outside 1 to 3, including null, yields
        // an empty string; "3" gives 取消.
        if("1".equalsIgnoreCase(adviceState)){
            return ADVICE_STATE_INFOS[0];
        }else if("2".equalsIgnoreCase(adviceState)){
            return ADVICE_STATE_INFOS[1];
        }else if("3".equalsIgnoreCase(adviceState)){
            return ADVICE_STATE_INFOS[2];
        }
        return "";
    }

    public String getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(String adviceId) {
        this.adviceId = adviceId;
    }

    public String getInHospitalId() {
        return inHospitalId;
    }

    public void setInHospitalId(String inHospitalId) {
        this.inHospitalId = inHospitalId;
    }

    public String getLongTempFlag() {
        return longTempFlag;
    }

    public void setLongTempFlag(String longTempFlag) {
        this.longTempFlag = longTempFlag;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public String getAdviceContent() {
        return adviceContent;
    }

    public void setAdviceContent(String adviceContent) {
        this.adviceContent = adviceContent;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getApplyMethod() {
        return applyMethod;
    }

    public void setApplyMethod(String applyMethod) {
        this.applyMethod = applyMethod;
    }

    public String getAdviceRemark() {
        return adviceRemark;
    }

    public void setAdviceRemark(String adviceRemark) {
        this.adviceRemark = adviceRemark;
    }

    public String getAdviceState() {
        return adviceState;
    }

    public void setAdviceState(String adviceState) {
        this.adviceState = adviceState;
    }

    public String getAdviceGroupId() {
        return adviceGroupId;
    }

    public void setAdviceGroupId(String adviceGroupId) {
        this.adviceGroupId = adviceGroupId;
    }

    public String getStartDoctorId() {
        return startDoctorId;
    }

    public void setStartDoctorId(String startDoctorId) {
        this.startDoctorId = startDoctorId;
    }

    public String getStartDoctorName() {
        return startDoctorName;
    }

    public void setStartDoctorName(String startDoctorName) {
        this.startDoctorName = startDoctorName;
    }

    public String getStartNurseId() {
        return startNurseId;
    }

    public void setStartNurseId(String startNurseId) {
        this.startNurseId = startNurseId;
    }

    public String getStartNurseName() {
        return startNurseName;
    }

    public void setStartNurseName(String startNurseName) {
        this.startNurseName = startNurseName;
    }

    /**
     * This getter and the other Date getters and setters pass the Date object by reference.
     * Changing a Date taken from a getter therefore changes this record too.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStopDoctorId() {
        return stopDoctorId;
    }

    public void setStopDoctorId(String stopDoctorId) {
        this.stopDoctorId = stopDoctorId;
    }

    public String getStopDoctorName() {
        return stopDoctorName;
    }

    public void setStopDoctorName(String stopDoctorName) {
        this.stopDoctorName = stopDoctorName;
    }

    public String getStopNurseId() {
        return stopNurseId;
    }

    public void setStopNurseId(String stopNurseId) {
        this.stopNurseId = stopNurseId;
    }

    public String getStopNurseName() {
        return stopNurseName;
    }

    public void setStopNurseName(String stopNurseName) {
        this.stopNurseName = stopNurseName;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Starts at DEFAULT_GONE, which is -1. The annotation is discarded at compile time, so nothing
     * checks at run time that a stored value is one of the four constants.
     */
    @TextSideType
    private int textSideType = TextSideType.DEFAULT_GONE; //默认为消失

    public int getTextSideType() {
        return textSideType;
    }

    /**
     * Accepts any int at run time. The parameter annotation has source retention and performs no
     * check.
     */
    public void setTextSideType(@TextSideType int textSideType) {
        this.textSideType = textSideType;
    }

    /**
     * An annotation interface whose members are implicitly public static final int constants. It
     * may annotate fields, local variables and parameters, and with SOURCE retention it leaves no
     * trace in class files.
     */
    @Target({java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.LOCAL_VARIABLE, java.lang.annotation.ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public  @interface TextSideType {
        // -1 is the default used by the field. 0, 1 and 2 are the other allowed placements, so the
        // four values are distinct and can be compared with ==.
        int DEFAULT_GONE = -1;
        int DEFAULT_INVISIBLE = 0;
        int LEFT_TOP = 1;
        int LEFT_BOTTOM = 2;
    }
}
