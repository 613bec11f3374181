/*
 * Holds one pharmacy call: the room status and name, a hide-name flag, the called patient, the
 * call text and the target devices. Four values are stored twice, in a capitalized and a lowercase
 * field. Each setter writes both fields, and each getter returns the capitalized one unless it is
 * 0 or empty, then falls back to the lowercase one.
 */
package cn.renleno.www.models.medical.pharmacy_1;

import android.text.TextUtils;

import cn.renleno.www.models.medical.clinicroom_1.Patient;

import java.util.List;

public class PharmacyCallDataModel {
    private int RoomStatus;
    private int HideName;
    private Patient CallPati;//呼叫的患者信息
    private String CallContent;//呼叫的文字内容
    private String RoomName;
    private List<String> toDevices;

    /**
     * Lowercase twins of the capitalized fields above, read by the getters only as fallbacks.
     */
    private int roomStatus;
    private int hideName;
    private String callContent;
    private String roomName;


    /**
     * @return the roomStatus
     */
    public int getRoomStatus() {
        // If RoomStatus is 0 the lowercase field is returned, so 0 comes back only when both are
        // 0.
        return RoomStatus != 0?RoomStatus:roomStatus;
    }

    /**
     * @param roomStatus the roomStatus to set
     */
    public void setRoomStatus(int roomStatus) {
        this.RoomStatus = roomStatus;
        this.roomStatus=roomStatus;

    }

    /**
     * @return the hideName
     */
    public int getHideName() {
        return HideName != 0?HideName:hideName;
    }

    /**
     * @param hideName the hideName to set
     */
    public void setHideName(int hideName) {
        this.HideName = hideName;
        this.hideName=hideName;

    }

    /**
     * @return the callPati
     */
    public Patient getCallPati() {
        return CallPati;
    }

    /**
     * @param callPati the callPati to set
     */
    public void setCallPati(Patient callPati) {
        CallPati = callPati;
    }

    /**
     * @return the callContent
     */
    public String getCallContent() {
        // TextUtils.isEmpty treats null and "" alike, so an empty CallContent falls through to
        // callContent, which may itself be null.
        return !TextUtils.isEmpty(CallContent) ? CallContent:callContent;
    }

    /**
     * @param callContent the callContent to set
     */
    public void setCallContent(String callContent) {
        this.CallContent = callContent;
        this.callContent=callContent;
    }

    public String getRoomName() {
        if(!TextUtils.isEmpty(RoomName)){
            return RoomName;
        }
        else{
            return roomName;
        }
    }

    public void setRoomName(String room_name) {
        this.RoomName = room_name;
        this.roomName=room_name;
    }

    public List<String> getToDevices() {
        return toDevices;
    }

    /**
     * Stores the given list reference, so later changes to that list show through getToDevices.
     */
    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }


}
