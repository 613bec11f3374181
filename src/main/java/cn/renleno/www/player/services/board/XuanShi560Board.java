/*
 * Tells whether the trimmed firmware version contains a single fixed marker, and supplies this
 * board's version-name markers and screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子560
 *
 */
public class XuanShi560Board extends BaseBoard{

    @Override public String[] versionNameContains() {
        return new String[] {"xuanshi_560","_xuanshi.560"};
    }

    @Override public boolean isBoard() {
        String fv = DeviceInfoHelper.getFirmwareVersion();
        // The match is case-sensitive, so a firmware string carrying this marker in another case
        // gives false.
        final String TEST_VALUE = "Hi3751V560_DMOB-eng";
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

    @Override public int getScreenShotMethod() {
        return 2;
    }

}
