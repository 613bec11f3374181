/*
 * Identifies the MeiYi T3P3 board by "a40_p1-eng 7.1.1" in the firmware version, and reports
 * screenshot method code 0, which it shares with LiXianBoard.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class MeiYiQuacoreT3P3Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"my_quadcoret3p3", "_my.quadcoret3p3"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "a40_p1-eng 7.1.1";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // This is plain containment, so a version such as "a40_p1-eng 7.1.10" would also
            // match.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 0;
    }
}
