/*
 * Mutable bean describing one room: its department, several room numbers, display and stop flags,
 * texts and a model id, each read and written through unchecked accessors.
 */
package cn.renleno.www.models.androidCall;

public class RoomModel {
    private  String departmentID;
    /**
     * departmentName is stored apart from departmentID, so changing one leaves the other as it
     * was.
     */
    private  String departmentName;
    /**
     * Three room numbers sit side by side: hisRoomNo and lEDRoomNo as strings and roomNo as an
     * int. No setter keeps them in step with each other.
     */
    private  String hisRoomNo;
    /**
     * isShowOrdinary, stopFlag and callItem are int flags stored without any range check, and each
     * stays 0 until it is set.
     */
    private  int isShowOrdinary;
    private  String lEDRoomNo;
    private  int modelID;
    private  String note;
    private  String roomIntroduction;

    private  String roomAddress;
    /**
     * roomID is a string while roomNo is an int; the class treats them as unrelated values.
     */
    private  String roomID;
    private  String roomName;
    private  int roomNo;
    private  int stopFlag;
    private  int callItem;

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getHisRoomNo() {
        return hisRoomNo;
    }

    public void setHisRoomNo(String hisRoomNo) {
        this.hisRoomNo = hisRoomNo;
    }

    public int getIsShowOrdinary() {
        return isShowOrdinary;
    }

    public void setIsShowOrdinary(int isShowOrdinary) {
        this.isShowOrdinary = isShowOrdinary;
    }

    /**
     * The accessor names keep the field's lowercase leading letter, so callers use getlEDRoomNo
     * and setlEDRoomNo rather than a capitalised form.
     */
    public String getlEDRoomNo() {
        return lEDRoomNo;
    }

    public void setlEDRoomNo(String lEDRoomNo) {
        this.lEDRoomNo = lEDRoomNo;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRoomIntroduction() {
        return roomIntroduction;
    }

    public void setRoomIntroduction(String roomIntroduction) {
        this.roomIntroduction = roomIntroduction;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        this.roomAddress = roomAddress;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public int getStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(int stopFlag) {
        this.stopFlag = stopFlag;
    }

    public int getCallItem() {
        return callItem;
    }

    public void setCallItem(int callItem) {
        this.callItem = callItem;
    }
}
