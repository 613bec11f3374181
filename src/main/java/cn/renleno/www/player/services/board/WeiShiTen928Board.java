/*
 * Detects one board when the trimmed firmware version contains one fixed marker and returns
 * screenshot method code 2; versionNameContains lists a single name marker, without the
 * underscore-prefixed variant most boards here add.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 928
 *
 */
public class WeiShiTen928Board extends BaseBoard {

    public WeiShiTen928Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "weishiten_928" };
    }

    @Override
    public boolean isBoard() {

        String fv = DeviceInfoHelper.getFirmwareVersion();
        final String TEST_VALUE = "vst_newline_q-series";
        // A null firmware version is rejected here, before trim, which would otherwise throw.
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(TEST_VALUE)) {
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
