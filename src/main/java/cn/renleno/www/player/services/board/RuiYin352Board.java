/*
 * Supplies version-name markers and screenshot method code 2 for one board; its isBoard returns
 * true on every call, whatever getFirmwareVersion returns.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 352
 *
 */
public class RuiYin352Board extends BaseBoard {

    public RuiYin352Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "ruiyin_352", "_ruiyin" };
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
