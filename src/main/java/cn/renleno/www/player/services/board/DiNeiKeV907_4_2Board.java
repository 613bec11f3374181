/*
 * Identifies the DiNeiKe V907 board by the firmware substring "v907-eng 10", and gives screenshot
 * method code 2 and two name fragments to BaseBoard callers.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class DiNeiKeV907_4_2Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"dnk.v907_4.2sdk", "_dnk.v907.4.2sdk"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "v907-eng 10";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // This is plain containment, so "v907-eng 10" also matches inside a longer token such
            // as "v907-eng 100".
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
