/*
 * Detects one board when the trimmed firmware version contains a single fixed marker; a null
 * firmware version gives false. getScreenShotMethod returns 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 3288
 *
 */
public class SwRk3288Board extends BaseBoard {

    public SwRk3288Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "sw_rk3288", "_sw.rk3288" };
    }

    @Override
    public boolean isBoard() {

        String fv = DeviceInfoHelper.getFirmwareVersion();
        // Substring test, case-sensitive: any firmware string with this marker anywhere in it
        // matches, whatever surrounds it.
        final String TEST_VALUE = "NY_V1.13 eng";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(TEST_VALUE)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
