/*
 * Read-only wrapper around a list of PlayerInfo entries.
 */
package cn.renleno.www.models.hospital.playerinfo;

import java.util.List;

public class InterfacePlayerInfos {
    private List<PlayerInfo> playerInfoList;

    public List<PlayerInfo> getPlayerInfoList() {
        return playerInfoList;
    }
}
