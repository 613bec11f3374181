/*
 * Detects one board when the trimmed firmware version contains a short fixed fragment and returns
 * screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子3368
 *
 */
public class YiShengRK3368Board extends BaseBoard{

    @Override public String[] versionNameContains() {
        return new String[] {"yisheng_rk3368","_yisheng.rk3368"};
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // SmdtA83TBoard tests this same fragment and Smdt3288Board's second marker contains it, so
        // those boards also accept such devices.
        final String TEST_VALUE = "NHG47K eng";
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

    @Override public int getScreenShotMethod() {
        return 2;
    }
}
