/*
 * Carries one call message, with capitalised field names that mirror the keys in the sample
 * payload documented on the class. Most members are plain accessors. Room status and the next-day
 * tips each exist under two spellings, and their getters merge each pair so either spelling can
 * supply the value. It reuses CallPatientModel from the queuedata package for the called and next
 * patient.
 */
package cn.renleno.www.models.hospital.queuedata_1;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.queuedata.CallPatientModel;

import java.util.List;

public class QueueCallDataModel {

    /**
     * HideName : 0
     * CallPati : {"PatiName":"","PatiStatus":"","PatiQueueNo":""}
     * NextPati : {"PatiName":"","PatiStatus":"","PatiQueueNo":""}
     * CallContent :
     * CallContentEn :
     * RoomName :
     * RoomNameEn :
     * DoctorName :
     * DoctorNameEn :
     * DoctorDiploma :
     * DoctorId :
     * toDevices:[WINDOW1,BROADCAST1]
     */
    private int HideName;
    private CallPatientModel CallPati;
    private CallPatientModel NextPati;
    private String CallContent;
    private String CallContentEn;
    private String RoomName;
    private String RoomNameEn;
    private String DoctorName;
    private String DoctorNameEn;
    private String DoctorDiploma;
    private String DoctorId;
    /**
     * Destination device names, in the form shown by the sample list in the class comment.
     */
    private List<String> toDevices;
    //呼叫类型
    private int CallType;
    //房间状态
    private int RoomStatus;
    /**
     * Lower-case twin of RoomStatus, read only when RoomStatus is 0.
     */
    private int roomStatus;
    /**
     * nextTips and NextTips form another pair; getNextTips prefers NextTips.
     */
    private String nextTips;
    private String NextTips;

    /**
     * A zero RoomStatus counts as unset and falls back to roomStatus. For example, RoomStatus 0
     * and roomStatus 2 give 2, while RoomStatus 8 and roomStatus 2 give 8. If both are 0, the
     * result is 0.
     */
    public int getRoomStatus() {
        return RoomStatus == 0 ? roomStatus : RoomStatus;
    }

    /**
     * Writes both spellings, so the getter returns the given value whichever field it ends up
     * reading.
     */
    public void setRoomStatus(int roomStatus) {
        RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    /**
     * A null or empty NextTips defers to nextTips, which may itself be null; neither field has a
     * setter in this class.
     */
    public String getNextTips() {
        if (!TextUtils.isEmpty(NextTips)){
            return NextTips;
        }else{
            return nextTips;
        }
    }



    public int getHideName() {
        return HideName;
    }

    public void setHideName(int HideName) {
        this.HideName = HideName;
    }

    public CallPatientModel getCallPati() {
        return CallPati;
    }

    public void setCallPati(CallPatientModel CallPati) {
        this.CallPati = CallPati;
    }

    public CallPatientModel getNextPati() {
        return NextPati;
    }

    public void setNextPati(CallPatientModel NextPati) {
        this.NextPati = NextPati;
    }

    public String getCallContent() {
        return CallContent;
    }

    public void setCallContent(String CallContent) {
        this.CallContent = CallContent;
    }

    public String getCallContentEn() {
        return CallContentEn;
    }

    public void setCallContentEn(String CallContentEn) {
        this.CallContentEn = CallContentEn;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getRoomNameEn() {
        return RoomNameEn;
    }

    public void setRoomNameEn(String RoomNameEn) {
        this.RoomNameEn = RoomNameEn;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String DoctorName) {
        this.DoctorName = DoctorName;
    }

    public String getDoctorNameEn() {
        return DoctorNameEn;
    }

    public void setDoctorNameEn(String DoctorNameEn) {
        this.DoctorNameEn = DoctorNameEn;
    }

    public String getDoctorDiploma() {
        return DoctorDiploma;
    }

    public void setDoctorDiploma(String DoctorDiploma) {
        this.DoctorDiploma = DoctorDiploma;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String DoctorId) {
        this.DoctorId = DoctorId;
    }

    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    /**
     * Passed through as stored; nothing in this class branches on it.
     */
    public int getCallType() {
        return CallType;
    }

    public void setCallType(int callType) {
        CallType = callType;
    }

}
