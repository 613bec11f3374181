/*
 * Recognises the MeiYi AD71 board when the trimmed firmware version contains "MY-AD71-H7iV11HL10",
 * and returns screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class MeiYiAD71Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"my_ad71", "_my.ad71"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "MY-AD71-H7iV11HL10";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Matching is exact and case-sensitive, hyphens included; any exception is caught and
            // the method returns false.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
