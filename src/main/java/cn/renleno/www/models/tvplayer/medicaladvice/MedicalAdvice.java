/*
 * Holds one medical-advice record with public fields for its ids, content, doctors, nurses and
 * times. Two helpers turn coded string fields into display labels taken from the static arrays. A
 * code picks the array slot one below its number, and an unknown or null code yields the empty
 * string. A separate private int, textSideType, starts from the DEFAULT_GONE constant of the
 * nested TextSideType annotation.
 */
package cn.renleno.www.models.tvplayer.medicaladvice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

//医嘱
public class MedicalAdvice {
    /**
     * Labels indexed by parseAdviceLongTermFlag: slot 0 answers code "1" and slot 1 answers code
     * "2", so reordering the array changes which label each code shows.
     */
    public static final String[] ADVICE_FLAG_INFOS = {"临时", "长期"};
    /**
     * Labels indexed by parseAdviceState: slots 0, 1 and 2 answer codes "1", "2" and "3".
     */
    public static final String[] ADVICE_STATE_INFOS = {"开始执行", "停止", "取消"};
    public String adviceId;
    public String inHospitalId;
    /**
     * A string code read by parseAdviceLongTermFlag; only "1" and "2" get a label.
     */
    public String longTempFlag;
    public String adviceType;
    public String adviceContent;
    public String frequency;
    public String applyMethod;
    public String adviceRemark;
    /**
     * A string code read by parseAdviceState; only "1", "2" and "3" get a label.
     */
    public String adviceState;
    public String adviceGroupId;
    public String startDoctorId;
    public String startDoctorName;
    public String startNurseId;
    public String startNurseName;
    public Date startTime;
    public String stopDoctorId;
    public String stopDoctorName;
    public String stopNurseId;
    public String stopNurseName;
    public Date stopTime;
    public Date updateTime;

    /**
     * Starts as DEFAULT_GONE, -1; the setter stores any int without checking it against the
     * TextSideType constants.
     */
    private int textSideType = TextSideType.DEFAULT_GONE;

    /**
     * equalsIgnoreCase is called on the literal, so a null longTempFlag falls through to the empty
     * label instead of throwing. Example: longTempFlag "2" gives ADVICE_FLAG_INFOS[1]; "3" or null
     * gives "".
     */
    public  String parseAdviceLongTermFlag(){
        String flagLabel = "";
        if ("1".equalsIgnoreCase(this.longTempFlag)){
            flagLabel = ADVICE_FLAG_INFOS[0];
        }else if ("2".equalsIgnoreCase(this.longTempFlag)){
            flagLabel = ADVICE_FLAG_INFOS[1];
        }
        return flagLabel;
    }

    /**
     * Uses the same pattern as the flag: the literal is the receiver, so a null adviceState
     * returns "". Example: "3" returns ADVICE_STATE_INFOS[2], while "0" returns "". The result
     * does not tell an unknown code from a missing one.
     */
    public String parseAdviceState(){
        String stateLabel = "";
        if ("1".equalsIgnoreCase(this.adviceState)) {
            stateLabel = ADVICE_STATE_INFOS[0];
        } else if ("2".equalsIgnoreCase(this.adviceState)) {
            stateLabel = ADVICE_STATE_INFOS[1];
        }else if ("3".equalsIgnoreCase(this.adviceState)){
            stateLabel = ADVICE_STATE_INFOS[2];
        }
        return stateLabel;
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
     * This annotation only holds int constants, which are implicitly public static final. SOURCE
     * retention means the compiler drops it, so nothing can read it at runtime. Its constants run
     * from -1 to 2, and textSideType is initialised from DEFAULT_GONE.
     */
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextSideType {
        int DEFAULT_GONE = -1;
        int DEFAULT_INVISIBLE = 0;
        int LEFT_TOP = 1;
        int LEFT_BOTTOM = 2;
    }

    public int getTextSideType() {
        return textSideType;
    }

    public void setTextSideType(int textSideType) {
        this.textSideType = textSideType;
    }
}
