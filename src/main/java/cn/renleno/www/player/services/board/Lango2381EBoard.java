/*
 * Identifies the Lango 2381E board by the firmware marker "sstar_pioneer5" and reports screenshot
 * method code 2; three of its four name fragments are the same as those of the DiNeiKe 902 and 909
 * boards.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class Lango2381EBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dineike_Receiver_V", "dnk_Receiver_V", "dnk_Receiver_4.2sdk", "MXS2381E"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "sstar_pioneer5";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The name fragments play no part here; the firmware marker alone decides the result.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
