/*
 * Identifies the LiXian board only when the firmware version contains one long fixed build string,
 * and reports screenshot method code 0, unlike the code 2 that most boards here return.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class LiXianBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"ALL_V", "_all"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "aosp_almond-userdebug 6.0 MRA58K DZ85VF1.0.0 test-keys";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Every character of the marker must appear in order, spaces included.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 0;
    }
}
