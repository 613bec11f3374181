/*
 * Holds one room's settings as plain data: several identifiers, name, address and introduction
 * text, display and call options, and the department's id and name. Every setter stores its value
 * unchanged and every getter returns it, so the class enforces no rules between fields such as
 * roomID and roomNo.
 */
package cn.renleno.www.models.hospital.androidCall;

public class RoomModel {
    /**
     * roomID, hisRoomNo and lEDRoomNo are strings while roomNo is an int, so the room is
     * identified in more than one form and nothing here ties them together.
     */
    private String roomID;
    private String hisRoomNo;
    private String roomName;
    private String roomAddress;
    /**
     * The int fields callItem, roomNo, modelID, isShowOrdinary and stopFlag read 0 until set.
     */
    private int callItem;
    private int roomNo;
    private String lEDRoomNo;
    private int modelID;
    private String note;
    private String roomIntroduction;
    /**
     * isShowOrdinary and stopFlag are ints rather than booleans, so their setters accept any
     * value, not just 0 or 1.
     */
    private int isShowOrdinary;
    private int stopFlag;
    private String departmentID;
    private String departmentName;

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
     * The accessor names keep the field's lowercase l, as getlEDRoomNo and setlEDRoomNo, so
     * renaming the field means renaming both methods.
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
