/*
 * Carries the display state of one clinic room's queue: call text in two languages, the room, the
 * doctor, the patient being called and three waiting lists, plus tips and status codes. In the
 * shown code it is filled by ClinicRoomModel.transToRoomQueueModel. That method sets every field
 * except subType, and it sets callPatient only when a called patient exists.
 */
package cn.renleno.www.models.medical.clinicroom;

import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable, an instance can only be serialised if the room, doctor and patient objects
 * it holds are serialisable too; otherwise Java throws NotSerializableException.
 */
public class RoomQueueModel implements Serializable {

    //报叫内容
    private String callContent;

    //英文报叫内容
    private String callContentEn;

    //隐藏病人姓名
    private int hideName = 0;

    //报叫病人后是否继续报下一个病人
    private boolean callWithNext;

    //诊室状态
    private int status;

    //诊室
    private RoomModel room;

    //当前报叫的病人
    private PatientModel callPatient;

    //诊室等待队列
    private List<PatientModel> waitPatient;

    //医生
    private DoctorModel doctor;

    //分诊科室名称
    private String deptName;

    //子类型
    private int subType;

    /**
     * Not set by transToRoomQueueModel, so a converted model keeps the int default 0 here.
     */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    //第一队列待诊病人
    private List<PatientModel> firstWaitPati;

    //第二队列待诊病人
    private List<PatientModel> secondWaitPati;

    //报叫类型
    private int callType;

    //病人分诊科室
    private String deptId;

    //当前报叫的诊室ID
    private String roomId;

    //医生的ID
    private String docId;

    //提示语
    private String tips;

    //下一诊室提示语
    private String nextTips;

    //停诊通知文字
    private String stopTips;

    public String getCallContent() {
        return callContent;
    }

    public String getCallContentEn() {
        return callContentEn;
    }

    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }

    public void setCallContentEn(String callContentEn) {
        this.callContentEn = callContentEn;
    }

    /**
     * Starts at 0 unless set; the conversion copies the source room's HideName field into it.
     */
    public int getHideName() {
        return hideName;
    }

    public void setHideName(int hideName) {
        this.hideName = hideName;
    }

    public boolean isCallWithNext() {
        return callWithNext;
    }

    public void setCallWithNext(boolean callWithNext) {
        this.callWithNext = callWithNext;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    /**
     * Null after conversion when the source room had no called patient; otherwise it carries that
     * patient's queue number as its id, plus the name, status and RsrctypeID.
     */
    public PatientModel getCallPatient() {
        return callPatient;
    }

    public void setCallPatient(PatientModel callPatient) {
        this.callPatient = callPatient;
    }

    /**
     * After conversion, this list and the first and second waiting lists are never null, though
     * any of them may be empty.
     */
    public List<PatientModel> getWaitPatient() {
        return waitPatient;
    }

    public void setWaitPatient(List<PatientModel> waitPatient) {
        this.waitPatient = waitPatient;
    }

    public DoctorModel getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorModel doctor) {
        this.doctor = doctor;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public List<PatientModel> getFirstWaitPati() {
        return firstWaitPati;
    }

    public void setFirstWaitPati(List<PatientModel> firstWaitPati) {
        this.firstWaitPati = firstWaitPati;
    }

    public List<PatientModel> getSecondWaitPati() {
        return secondWaitPati;
    }

    public void setSecondWaitPati(List<PatientModel> secondWaitPati) {
        this.secondWaitPati = secondWaitPati;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /**
     * The conversion stores the same doctor id here and in the nested doctor object.
     */
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * The conversion writes the same room id here and into the nested room object, so the two
     * agree unless one is changed later.
     */
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStopTips() {
        return stopTips;
    }

    public void setStopTips(String stopTips) {
        this.stopTips = stopTips;
    }

    public String getNextTips() {
        return nextTips;
    }

    public void setNextTips(String nextTips) {
        this.nextTips = nextTips;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
