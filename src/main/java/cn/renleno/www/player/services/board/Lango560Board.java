/*
 * Identifies the Lango 560 board when the trimmed firmware version contains "Hi3751V560", and
 * gives screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class Lango560Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[]{"lango_560","_lango.560"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "Hi3751V560";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The marker may appear anywhere in the string and the check is case-sensitive; any
            // exception is caught and the method returns false.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
