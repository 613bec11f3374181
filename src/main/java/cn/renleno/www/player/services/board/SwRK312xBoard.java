/*
 * Detects one board by scanning a small array of firmware markers against the trimmed firmware
 * version, and supplies its version-name markers and screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 rk312x
 *
 */
public class SwRK312xBoard extends BaseBoard {
    public SwRK312xBoard() {
    }

    @Override public String[] versionNameContains() {
        return new String[] { "sw_rk312x", "_sw.rk312x" };
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        final String QSTA83GP_TEST_20161214_1544 = "rk312x-eng 5.1.1 LMY49F";
        final String QSTA83GP_RELEASE_20161215_0746 = "rk312x-userdebug 5.1.1 LMY49F";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            // The loop returns true at the first marker found; the two markers differ only by
            // build type, eng or userdebug, so either build matches.
            String v[] = new String[] { QSTA83GP_TEST_20161214_1544, QSTA83GP_RELEASE_20161215_0746 };
            for (String s : v) {
                if (fv.contains(s)) {
                    return true;
                }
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
