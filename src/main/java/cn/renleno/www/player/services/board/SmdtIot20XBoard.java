/*
 * Detects one board from the firmware version string and returns screenshot method code 2; unlike
 * the single-marker boards, both fixed substrings must be present.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 iot20x
 *
 */
public class SmdtIot20XBoard extends BaseBoard {
    public SmdtIot20XBoard() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "iot20x_smdt", "_smdt.iot20x" };
    }

    @Override
    public boolean isBoard() {
        final String s_shixingA20Test_20181017_1543 = "wing_mbox203-eng 4.2.2 JDQ39";
        final String A20_TEST_VALUE2 = "iot20x";
        String fv = DeviceInfoHelper.getFirmwareVersion();
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            // Both parts are required: "wing_mbox203-eng 4.2.2 JDQ39" without "iot20x" gives
            // false, and so does "iot20x" on its own.
            if (fv.contains(s_shixingA20Test_20181017_1543) && fv.contains(A20_TEST_VALUE2)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
