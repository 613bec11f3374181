/*
 * Matches the ChuangTai RK3288 board when the trimmed firmware version contains one fixed build
 * marker, and otherwise supplies two name fragments and screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class ChuangTaiRk3288Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"chuangtaifeng_rk3288", "_chuangtaifeng.rk3288"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "NHG47K eng.ctf";
        // A null firmware version returns false, and so does any exception thrown afterwards.
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            return v.contains(vv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
