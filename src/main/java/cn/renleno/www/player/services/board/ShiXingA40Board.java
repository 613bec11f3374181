/*
 * Detects one board when the trimmed firmware version contains a single fixed marker, and reports
 * false otherwise, including when no firmware version is available.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子A40
 *
 */
public class ShiXingA40Board extends BaseBoard {

    public ShiXingA40Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "shixing_a40", "_shixing.a40" };
    }

    @Override
    public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // SmdtA40XBoard and ZC40ABoard test this same marker, so a device matching here matches
        // those too and isBoard alone cannot tell them apart.
        final String A40_TEST_VALUE = "a40_p1-eng 7.1.1 NMF27D";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(A40_TEST_VALUE)) {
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
