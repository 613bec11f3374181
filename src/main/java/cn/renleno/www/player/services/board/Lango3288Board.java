/*
 * Detects the Lango RK3288 board when the firmware version contains one fixed build string, and
 * supplies screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class Lango3288Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"lango_3288", "_lango.3288"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "rk3288-userdebug 5.1.1 LMY49F";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // All of "rk3288-userdebug 5.1.1 LMY49F" must appear as one unbroken run; a null
            // version has already returned false.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
