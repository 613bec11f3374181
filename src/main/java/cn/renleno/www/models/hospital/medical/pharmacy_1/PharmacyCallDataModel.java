/*
 * Carries one call event: the called patient, call content text, the room, a target device list, a
 * subtype, room status and a hide-name flag. Room status, hide-name, call content and room name
 * are each held twice under names differing only in case. Each setter writes both copies, and each
 * getter returns the capitalized copy unless it is 0 or empty.
 */
package cn.renleno.www.models.hospital.medical.pharmacy_1;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.queuedata.CallPatientModel;

import java.util.List;

//呼入患者
public class PharmacyCallDataModel {


    private  int RoomStatus;
    private int roomStatus;

    public int getRoomStatus() {
        if(RoomStatus!=0)
            return RoomStatus;
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    private int HideName;
    private int hideName;

    /**
     * A stored 0 can't be told apart from unset, so HideName 0 with hideName 1 returns 1.
     */
    public int getHideName() {
        if(HideName!=0)
            return HideName;
        return hideName;
    }

    public void setHideName(int hideName) {
        this.HideName = hideName;
        this.hideName = hideName;
    }

    /**
     * Single field with no case fallback; setCallPati assigns it directly.
     */
    private CallPatientModel CallPati;
    public CallPatientModel getCallPati() {
        return CallPati;
    }

    public void setCallPati(CallPatientModel callPati) {
        CallPati = callPati;
    }

    /**
     * 呼叫内容
     */
    private String callContent;
    private String CallContent;

    /**
     * Example: CallContent null and callContent "A" returns "A", and an empty CallContent falls
     * back the same way.
     */
    public String getCallContent() {
        if(!TextUtils.isEmpty(CallContent))
            return CallContent;
        return callContent;
    }

    public void setCallContent(String callContent) {
        this.CallContent = callContent;
        this.callContent = callContent;
    }

    //拼写有误
    private String RoomName;
    //窗口
    private String roomName;

    /**
     * If both copies are null or empty, this returns the lowercase copy as it stands, null or "".
     */
    public String getRoomName() {
        if(!TextUtils.isEmpty(RoomName))
            return RoomName;
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.RoomName = roomName;
        this.roomName = roomName;
    }

    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    /**
     * Stored and returned as given, and null until set.
     */
    private List<String> toDevices;

    private int subType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
