/*
 * Holds one clinic room's data as a mutable bean; the four string fields start null and change
 * only through the public setters, which store values as given with no checks.
 */
package cn.renleno.www.models.medical.clinicroom;

/**
 * A clinic room: id, names and description.
 */
public class RoomModel {
    private String roomId;
    private String roomInfo;
    private String roomName;
    private String roomNameEn;

    public RoomModel() {
    }

    /**
     * Sets only the name; roomId, roomInfo and roomNameEn stay null until their setters run.
     */
    public RoomModel(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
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
