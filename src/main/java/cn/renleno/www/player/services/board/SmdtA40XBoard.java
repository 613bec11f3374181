/*
 * Detects one board when the trimmed firmware version contains a fixed marker; a null firmware
 * version gives false before any string work. getScreenShotMethod returns 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子A40
 *
 */
public class SmdtA40XBoard extends BaseBoard {

    public SmdtA40XBoard() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "a40_smdt", "_smdt.a40" };
    }

    @Override
    public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // Same marker as ShiXingA40Board and ZC40ABoard, so all three report true on the same
        // device.
        final String A40_TEST_VALUE = "a40_p1-eng 7.1.1 NMF27D";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(A40_TEST_VALUE)) {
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
