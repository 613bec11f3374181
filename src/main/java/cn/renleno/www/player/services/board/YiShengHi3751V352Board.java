/*
 * Detects one board when the trimmed firmware version contains one fixed marker and returns
 * screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子hi3751v352
 *
 */
public class YiShengHi3751V352Board extends BaseBoard{

    @Override public String[] versionNameContains() {
        return new String[] {"yisheng_hi3751v352","_yisheng.hi3751v352"};
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // Matched case-sensitively anywhere in the string; a lower-case spelling of the marker
        // gives false, as does a null firmware version, rejected before trim.
        final String TEST_VALUE = "Hi3751V352F";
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
