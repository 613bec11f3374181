/*
 * Detects the DiNeiKe 902 board by a fixed firmware substring and returns screenshot method code
 * 2; its first three name fragments are shared with DiNeiKe909Board and Lango2381EBoard.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class DiNeiKe902Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dineike_Receiver_V", "dnk_Receiver_V", "dnk_Receiver_4.2sdk", "_dnk.4.2sdk"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "v902 4.4.2 KVT49L";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Containment is case-sensitive, so "v902 4.4.2 KVT49L" must appear exactly, spaces
            // included.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
