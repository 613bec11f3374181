/*
 * Serializable snapshot of one room's call queue: the room, its doctor, the patient being called,
 * waiting patients in three lists, department and room ids, call text in two fields and three tip
 * strings. The int fields callType, subType, status and hideName and the boolean callWithNext are
 * stored as given, with no checks or range limits. Every accessor stores or returns the reference
 * it gets, so lists and nested models are shared with the caller.
 */
package cn.renleno.www.models.hospital.medical.clinicroom;

import cn.renleno.www.models.medical.clinicroom.RoomModel;
import java.io.Serializable;
import java.util.List;

public class RoomQueueModel implements Serializable {
    /**
     * callContent and callContentEn are independent, with no fallback from one to the other.
     */
    private String callContent;

    private String callContentEn;
    
    private int callType;
    
    /**
     * hideName is an int rather than a boolean, and its setter accepts any value unchanged.
     */
    private int hideName;
    
    public int getHideName() {
        return hideName;
    }
    
    public void setHideName(int hideName) {
        this.hideName = hideName;
    }
    
    
    private int status;

    /**
     * These ids are held apart from the nested room and doctor objects, and nothing keeps docId
     * equal to doctor.getDoctorId().
     */
    private String deptId;
    private String docId;
    private String roomId;
    private String stopTips;
    private String nextTips;
    private String tips;
    
    public boolean isCallWithNext() {
        return callWithNext;
    }

    public void setCallWithNext(boolean callWithNext) {
        this.callWithNext = callWithNext;
    }
    
    private boolean callWithNext;


    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    private int subType;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * room uses the RoomModel type from another models package, while callPatient, doctor and the
     * wait lists use the clinicroom types beside this class.
     */
    private RoomModel room;
    private PatientModel callPatient;
    /**
     * waitPatient, firstWaitPati and secondWaitPati are separate lists that nothing here keeps in
     * step, and each stays null until set.
     */
    private List<PatientModel> waitPatient;
    private DoctorModel doctor;
    private String deptName;
    private List<PatientModel> firstWaitPati;
    private List<PatientModel> secondWaitPati;

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public PatientModel getCallPatient() {
        return callPatient;
    }

    public void setCallPatient(PatientModel callPatient) {
        this.callPatient = callPatient;
    }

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

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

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
