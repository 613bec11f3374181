/*
 * Recognises the BaoShiDa H3 board from the firmware text and reports screenshot method code 2;
 * isBoard never reads the single name fragment.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class BaoShiDaH3Board extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"_baoshida.h3"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "BDH3ADP";
        String vvv = "Hi3751V352F";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // A firmware string containing Hi3751V352F also satisfies Lango352cBoard, so both
            // classes report a match on such a device.
            return v.contains(vv) || v.contains(vvv);
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 2;
    }
}
