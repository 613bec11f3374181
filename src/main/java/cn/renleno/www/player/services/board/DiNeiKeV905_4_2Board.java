/*
 * Identifies the DiNeiKe V905 board when the trimmed firmware version contains one fixed marker,
 * and reports screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class DiNeiKeV905_4_2Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dnk.v905_4.2sdk", "_dnk.v905.4.2sdk"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "v905-userdebug 6.0.1 MXC89K";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The whole marker must occur in order, spaces included, so a firmware string holding
            // only "v905-userdebug" does not match.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
