/*
 * Recognises the Firefly RK3399 board when the trimmed firmware version contains a single fixed
 * marker, and reports screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class FireFlyV3399Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"Firefly3399", "_Firefly3399"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "rk3399_firefly_aio_edp_box-userdebug";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Matching is case-sensitive, so a marker with different casing returns false.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
