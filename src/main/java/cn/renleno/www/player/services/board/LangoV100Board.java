/*
 * Recognises the Lango V100 board when the firmware version contains either of two markers, and
 * reports screenshot method code 2 with one name fragment.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class LangoV100Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[]{"lango.v100"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String[] vvv = new String[] { "gk6780v100", "gk6760v100"};
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The first marker found returns true; if neither is present, the loop ends and the
            // method returns false.
            for (String vq : vvv) {
                if (v.contains(vq)) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
