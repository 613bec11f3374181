package cn.renleno.www.models.medical.clinicroom;

public class RoomInfoModel {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
