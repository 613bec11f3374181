/*
 * A list of RoomMac entries with a total count.
 */
package cn.renleno.www.models.avc.room;

import java.util.List;

public class InterfaceRoomMacs {
    private List<RoomMac> roomMacs;
    /**
     * The total is a string, given separately and not computed from the list size.
     */
    private String totalCount;

    public List<RoomMac> getRoomMacs() {
        return roomMacs;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
