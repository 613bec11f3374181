/*
 * Single callback receiving a PlayerInfo, the type IDataProvider.notifyIPlayerInfoItemObserver
 * takes.
 */
package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

public interface IPlayerInfoItemObserver {
    void updateObserver(PlayerInfo playerInfo);
}
