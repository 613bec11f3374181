package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class DaHuaRk3288Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dahua_rk3288", "_dahua.rk3288"};
    }

    @Override
    public boolean isBoard() {
        // The firmware version is read but not checked; this board always matches.
        DeviceInfoHelper.getFirmwareVersion();
        // A null firmware version also yields true here, unlike the other boards in this package.
        return true;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
