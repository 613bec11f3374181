/*
 * Recognises the MeiYi board when the firmware version contains "DGN-H7-G30", and supplies
 * screenshot method code 2 and two name fragments.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class MeiYiBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"meiYiMedicalCare", "_meiYiMedicalCare_V"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "DGN-H7-G30";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // The marker can sit anywhere in the trimmed string, since the check is not anchored
            // to its start or end.
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
