/*
 * Serializable call message for one patient: patient and room names in two languages, the next
 * patient's name, a room status, call type, hide-name flag, next-step tip and a Patient from the
 * clinicroom_1 package. Room status and the tip are each kept in two fields differing only by
 * case. The setters write both fields, and the getters prefer the capitalized one, falling back to
 * the lowercase one.
 */
package cn.renleno.www.models.medical.queuetable.styleb;

import android.text.TextUtils;

import cn.renleno.www.models.medical.clinicroom_1.Patient;

import java.io.Serializable;

/**
 * 叫号呼叫消息实体
 */
public class StyleBQueueTableModelB implements Serializable {
    private String patientId;
    private String patientName;
    private String patientNameEn;//患者名字(英文)
    private String roomName;//房间名称
    private String roomNameEn;//房间名称(英文)
    private String nextPatientName;
    private int RoomStatus;
    private int roomStatus;
    private int callType;
    private int hideName;

    private String NextTips;
    private String nextTips;
    private Patient endPati;

    public Patient getEndPati() {
        return endPati;
    }

    public void setEndPati(Patient endPati) {
        this.endPati = endPati;
    }

    /**
     * Zero in RoomStatus counts as unset: RoomStatus 0 with roomStatus 3 returns 3, while
     * RoomStatus 2 returns 2 whatever roomStatus holds. The two differ only when fields are
     * written without the setter, as Java deserialization does.
     */
    public int getRoomStatus() {
        if (RoomStatus != 0) {
            return RoomStatus;
        } else {
            return roomStatus;
        }
    }

    public void setRoomStatus(int roomStatus) {
        RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    /**
     * Null or empty NextTips falls through to nextTips, so an empty capitalized tip never hides a
     * filled lowercase one.
     */
    public String getNextTips() {
        if (!TextUtils.isEmpty(NextTips)) {
            return NextTips;
        } else {
            return nextTips;
        }
    }

    public void setNextTips(String nextTips) {
        NextTips = nextTips;
        this.nextTips = nextTips;
    }

    public int getHideName() {
        return hideName;
    }

    public void setHideName(int hideName) {
        this.hideName = hideName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientNameEn() {
        return patientNameEn;
    }

    public void setPatientNameEn(String patientNameEn) {
        this.patientNameEn = patientNameEn;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomNameEn(String roomNameEn) {
        this.roomNameEn = roomNameEn;
    }

    public String getRoomNameEn() {
        return roomNameEn;
    }

    public void setNextPatientName(String nextPatientName) {
        this.nextPatientName = nextPatientName;
    }

    public String getNextPatientName() {
        return nextPatientName;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
