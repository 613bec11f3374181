/*
 * Identifies one board by its firmware version string and supplies its version-name markers and
 * screenshot method code 2. isBoard reads DeviceInfoHelper.getFirmwareVersion, returns false on
 * null, and otherwise reports a match when either of two fixed substrings appears in the trimmed
 * string.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class QuanShiTongRK3368Board extends BaseBoard {
    @Override public String[] versionNameContains() {
        return new String[] { "qst_rk3368", "_qst.rk3368" };
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        final String HWJ3368_TEST_20180820 = "rk3368_bc2011L13R";
        final String HWJ3368_TEST_20180820_64 = "rk3368_64-userdebug 7.1.2 NHG47K";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            // Either marker alone is enough; contains is case-sensitive, so the same text in
            // another case gives false.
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
