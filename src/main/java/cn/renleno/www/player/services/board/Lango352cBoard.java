/*
 * Recognises the Lango 352c board by "Hi3751V352F" in the firmware version, and reports screenshot
 * method code 2 with one name fragment.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class Lango352cBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"_lango.352c"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "Hi3751V352F";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // BaoShiDaH3Board also accepts this marker, so both classes match the same firmware.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
