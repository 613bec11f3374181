/*
 * Matches the HaoRan HR128 N133 board when the trimmed firmware version contains "LMY47D", and
 * reports screenshot method code 2 with two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class HaoRanHr128N133Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"hr_hr128_n133_5_1", "_hr128.n133.5.1"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "LMY47D";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Only this one token is checked, so any firmware that carries it is treated as this
            // board.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
