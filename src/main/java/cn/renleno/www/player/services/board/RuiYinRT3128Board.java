/*
 * Same shape as RuiYin352Board with different version-name markers: isBoard returns true on every
 * call and getScreenShotMethod returns 2. Both RuiYin boards list the "_ruiyin" marker.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子RT3128
 *
 */
public class RuiYinRT3128Board extends BaseBoard {

    @Override
    public String[] versionNameContains() {
        return new String[] { "ruiyin.rt3128", "_ruiyin" };
    }

    @Override
    public boolean isBoard() {
        DeviceInfoHelper.getFirmwareVersion();
        return true;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
