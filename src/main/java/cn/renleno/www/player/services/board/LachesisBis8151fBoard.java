/*
 * Recognises the Lachesis BIS8151F board when the trimmed firmware version contains
 * "BIS8151F_9.0", and reports screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class LachesisBis8151fBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"lachesis_bis8151f", "_lachesis.bis8151f"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "BIS8151F_9.0";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Matching is case-sensitive, so a lower-case "bis8151f_9.0" in the firmware string
            // does not match.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
