/*
 * Detects the DiNeiKe 909 board when the firmware version contains "v909-userdebug", and returns
 * screenshot method code 2 and four name fragments, three of them shared with DiNeiKe902Board.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class DiNeiKe909Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dineike_Receiver_V", "dnk_Receiver_V", "dnk_Receiver_4.2sdk", "dnk.v799"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "v909-userdebug";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Only the build marker decides the match; this method consults none of the name
            // fragments.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
