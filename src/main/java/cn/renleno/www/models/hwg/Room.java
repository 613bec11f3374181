/*
 * Mutable description of one room: department id and name, a label number, room id, an
 * introduction and the room name in two forms. Every field is a String with a plain getter and
 * setter, and nothing is checked or defaulted, so each reads null until set.
 */
package cn.renleno.www.models.hwg;

public class Room {
    private String departmentID;
    private String departmentName;
    /**
     * Held as text, not a number, so leading zeros or non-digit characters pass through unchanged.
     */
    private String labelNum;
    private String roomID;
    private String roomIntroduction;
    private String roomName;
    /**
     * Stored apart from roomName; setting one never changes the other.
     */
    private String roomNameEn;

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

    public String getLabelNum() {
        return labelNum;
    }

    public void setLabelNum(String labelNum) {
        this.labelNum = labelNum;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomIntroduction() {
        return roomIntroduction;
    }

    public void setRoomIntroduction(String roomIntroduction) {
        this.roomIntroduction = roomIntroduction;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomNameEn() {
        return roomNameEn;
    }

    public void setRoomNameEn(String roomNameEn) {
        this.roomNameEn = roomNameEn;
    }
}
