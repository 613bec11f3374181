/*
 * Declares one callback that receives a PlayerInfo, the same type
 * IDataProvider.notifyIPlayerInfoItemObserver takes.
 */
package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

public interface IPlayerInfoItemObserver {
    void updateObserver(PlayerInfo info);
}
