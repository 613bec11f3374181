/*
 * Identifies the AnKeJi board by checking the trimmed firmware version string for either of two
 * markers, and supplies name fragments and screenshot method code 2 to the BaseBoard contract.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class AnKeJiBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"ankeji_mstar", "_ankeji.mstar"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "aosp_bennet_dvb";
        String pdtmb = "aosp_almond_dtmb-userdebug";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // Either substring is enough; matching is case-sensitive and can occur anywhere in the
            // string.
            return v.contains(vv) || v.contains(pdtmb);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
