/*
 * Detects one board when the trimmed firmware version contains either of two fixed markers, and
 * returns screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子Rk3128
 *
 */
public class YiSheng3128Board extends BaseBoard {
    public YiSheng3128Board() {
    }

    @Override public String[] versionNameContains() {
        return new String[] { "yisheng_rk312x", "_yisheng.rk312x" };
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        final String HWJ3368_TEST_20180820 = "rk312x-eng 4.4.4 KTU84Q";
        // This marker differs from YiSheng3328Board's only in the chip field, and neither marker
        // is a substring of the other, so those two boards do not accept the same string through
        // these markers.
        final String HWJ3368_TEST_20180820_64 = "rk3128_box-userdebug 7.1.2 NHG47K";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(HWJ3368_TEST_20180820) || fv.contains(HWJ3368_TEST_20180820_64)) {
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
