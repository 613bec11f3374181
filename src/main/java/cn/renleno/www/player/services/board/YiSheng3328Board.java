/*
 * Detects one board when the trimmed firmware version contains one fixed marker and returns
 * screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 rk3328
 *
 */
public class YiSheng3328Board extends BaseBoard{
    @Override
    public String[] versionNameContains() {
        return new String[] {"yisheng_3328","_yisheng.3328"};
    }

    @Override
    public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();

        // YiShengA20Board matches the shorter "rk3328_box-userdebug", which is part of this
        // marker, so every device accepted here is accepted there too.
        final String A20_TEST_VALUE7 = "rk3328_box-userdebug 7.1.2 NHG47K";

        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(A20_TEST_VALUE7)) {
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
