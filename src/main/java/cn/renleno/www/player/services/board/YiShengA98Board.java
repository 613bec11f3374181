/*
 * Tells whether the trimmed firmware version contains a single fixed marker, and supplies this
 * board's version-name markers and screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子A98
 *
 */
public class YiShengA98Board extends BaseBoard {

    @Override public String[] versionNameContains() {
        return new String[] {"yisheng_a98","_yisheng.a98"};
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // Any exception during trim or contains is caught and reported as false, the same as no
        // match.
        final String A98_TEST_VALUE1 = "x301-userdebug";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(A98_TEST_VALUE1)) {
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
