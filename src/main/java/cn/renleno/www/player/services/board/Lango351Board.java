/*
 * Recognises the Lango 351 board by "Hi3751V351" in the trimmed firmware version, and returns
 * screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class Lango351Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"lango_351", "_lango.351"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "Hi3751V351";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // This marker differs from the "Hi3751V352F" that Lango352cBoard uses, so a 352F
            // firmware string does not match here.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
