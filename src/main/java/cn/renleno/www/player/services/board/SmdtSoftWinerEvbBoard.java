/*
 * Detects one board when the trimmed firmware version contains one fixed marker, and returns
 * screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 softwinerevb
 *
 */
public class SmdtSoftWinerEvbBoard extends BaseBoard {

    public SmdtSoftWinerEvbBoard() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "smdt_softwinerevb", "_smdt.softwinerevb_V" };
    }

    @Override
    public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // The marker ends with an eight-digit field, so it must appear exactly; other digits
        // there, or a null firmware version, make isBoard return false.
        final String s_shixingA98Test = "mbox203-eng 4.2.2 JDQ39 20210513";
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(s_shixingA98Test)) {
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
