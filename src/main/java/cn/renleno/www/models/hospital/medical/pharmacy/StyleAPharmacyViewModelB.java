/*
 * Holds one room's current call state: room status and name, the called patient, a tag and a
 * hide-name flag. Room status and room name each live in two fields whose names differ only in
 * case. The setters write both fields, and the getters prefer the capitalized one, falling back
 * when it is 0 or empty.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import android.text.TextUtils;

/**
 * 库房
 */
public class StyleAPharmacyViewModelB {
    private  int RoomStatus; //拼写有误
    private int roomStatus;

    /**
     * Example: RoomStatus 0 with roomStatus 2 returns 2, while RoomStatus 3 returns 3 whatever
     * roomStatus holds. Because setRoomStatus writes both, they differ only when filled by some
     * path other than the setter.
     */
    public int getRoomStatus() {
        if(RoomStatus!=0)
            return RoomStatus;
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    private String patientId;
    private String patientName ;
    private String status;

    private String RoomName;
    private String roomName;

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value in RoomName falls through to
     * roomName, which may itself be null.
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private  String tag;

    /**
     * Stored as an int with a single field and no case twin, unlike room status and room name.
     */
    private int hideName;



    public int getHideName() {
        return hideName;
    }

    public void setHideName(int hideName) {
        this.hideName = hideName;
    }

    /**
     * 当前叫号患者id
     */
    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * 当前叫号患者名称
     */
    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * 当前患者状态
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
