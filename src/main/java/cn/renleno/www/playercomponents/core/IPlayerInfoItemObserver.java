package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.rtc.playerinfo.PlayerInfo;

public interface IPlayerInfoItemObserver {
    void updateObserver(PlayerInfo playerInfo);
}
