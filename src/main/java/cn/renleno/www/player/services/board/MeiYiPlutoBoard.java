/*
 * Identifies the MeiYi Pluto board when the firmware version contains "pluto_demo2-eng", and
 * returns screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class MeiYiPlutoBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"my_pluto", "_my.pluto_V"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "pluto_demo2-eng";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The check uses containment rather than equality, so text around the marker does not
            // prevent a match.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
