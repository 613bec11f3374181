/*
 * Detects the JC3128 board by the firmware substring "rk312x-eng 5.1.1 LMY49F", and gives
 * screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class JC3128Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"AR_JC3128", "_smdt.jc3128"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "rk312x-eng 5.1.1 LMY49F";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Lango3288Board's marker also ends with "5.1.1 LMY49F" but must begin with
            // "rk3288-userdebug", so the two markers do not overlap.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
