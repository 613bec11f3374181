/*
 * Detects one board from the firmware version string by looking for either of two substrings, and
 * returns screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 Rk3288
 *
 */
public class Smdt3288Board extends BaseBoard {
    public Smdt3288Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "smdt_rk3288", "_smdt.rk3288" };
    }

    @Override
    public boolean isBoard() {
        final String TEST_VALUE = "rk3288-eng";
        // This string does not contain "rk3288-eng", so it is a separate case; it does contain
        // "NHG47K eng", the marker of YiShengRK3368Board and the third marker of SmdtA83TBoard, so
        // those boards also accept such a device.
        final String TEST_VALUE2 = "rk3288-userdebug 7.1.2 NHG47K eng";
        String str=DeviceInfoHelper.getFirmwareVersion();
        if(str==null)
            return false;
        try {
            str = str.trim();
            if (str.contains(TEST_VALUE)||str.contains(TEST_VALUE2))
                return true;

        }catch (Exception e){
            return false;
        }
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
