/*
 * Holds one queue-call record: the called, next and ended patients, room and doctor names with
 * English variants, call text, a hide-name flag and a target device list. RoomStatus and NextTips
 * each exist in a capitalized and a lower-case field, and their getters prefer the capitalized one
 * and fall back to the lower-case one. The other fields are stored and returned unchanged through
 * plain accessors.
 */
package cn.renleno.www.models.queuedata_1;

import android.text.TextUtils;

import cn.renleno.www.models.medical.clinicroom_1.Patient;

import java.util.List;

public class QueueCallDataModel {
    private int CallType;
    private Patient CallPati;
    private int RoomStatus;
    private Patient NextPati;
    private Patient EndPati;
    private String NextTips;
    private String CallContent;
    private String CallContentEn;
    private String RoomName;
    private String RoomNameEn;
    private String DoctorName;
    private String DoctorNameEn;
    private String DoctorDiploma;
    private String DoctorId;
    private int HideName;

    /**
     * The setter stores the caller's list itself rather than a copy, so later changes to that list
     * show through getToDevices.
     */
    private List<String> toDevices;

    // lower-case variants, used as fallback by the getters
    private int roomStatus;
    private String nextTips;

    public int getRoomStatus() {
        // A capitalized value of 0 counts as unset, so RoomStatus 0 with roomStatus 3 returns 3,
        // and a real status of 0 only shows when both fields are 0.
        return RoomStatus == 0 ? roomStatus : RoomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        // Both fields are written, so the getter returns the new value whichever one it reads;
        // setting 0 makes both 0 and the getter returns 0.
        this.RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    public String getNextTips() {
        // TextUtils.isEmpty is true for null and for "", so an empty capitalized tip also falls
        // back to nextTips, which may itself be null.
        return !TextUtils.isEmpty(NextTips) ? NextTips : nextTips;
    }

    public int getHideName() {
        return HideName;
    }

    public void setHideName(int hideName) {
        this.HideName = hideName;
    }

    public Patient getCallPati() {
        return CallPati;
    }

    public void setCallPati(Patient callPati) {
        CallPati = callPati;
    }
    public Patient getNextPati() {
        return NextPati;
    }

    public void setNextPati(Patient nextPati) {
        NextPati = nextPati;
    }
    public Patient getEndPati() {
        return EndPati;
    }

    public void setEndPati(Patient endPati) {
        EndPati = endPati;
    }

    public String getCallContent() {
        return CallContent;
    }

    public void setCallContent(String callContent) {
        CallContent = callContent;
    }

    public String getCallContentEn() {
        return CallContentEn;
    }

    public void setCallContentEn(String callContentEn) {
        CallContentEn = callContentEn;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public String getRoomNameEn() {
        return RoomNameEn;
    }

    public void setRoomNameEn(String roomNameEn) {
        RoomNameEn = roomNameEn;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getDoctorNameEn() {
        return DoctorNameEn;
    }

    public void setDoctorNameEn(String doctorNameEn) {
        DoctorNameEn = doctorNameEn;
    }

    public String getDoctorDiploma() {
        return DoctorDiploma;
    }

    public void setDoctorDiploma(String doctorDiploma) {
        DoctorDiploma = doctorDiploma;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    public int getCallType() {
        return CallType;
    }

    public void setCallType(int callType) {
        CallType = callType;
    }
}
