/*
 * Identifies the HaoRan C138 board when the firmware version contains "C138", and returns
 * screenshot method code 2 and three name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class HaoRanC138Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"hr.c138", "haoran.c138", "_hr.c138"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "C138";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The short marker matches anywhere, so a version containing "C1380" or "XC138" also
            // counts as this board.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
