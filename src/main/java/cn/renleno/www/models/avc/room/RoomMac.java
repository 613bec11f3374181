/*
 * One room with its beds as a single string and its device ids as a list.
 */
package cn.renleno.www.models.avc.room;

import java.util.List;

public class RoomMac {
    private String beds;
    private List<String> deviceIds;
    private String room;

    public String getBeds() {
        return beds;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public String getRoom() {
        return room;
    }
}
