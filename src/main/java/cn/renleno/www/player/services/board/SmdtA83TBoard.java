/*
 * Detects one board when the trimmed firmware version contains any of three fixed substrings,
 * checked in order with short-circuit OR, and returns screenshot method code 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子A83T
 *
 */
public class SmdtA83TBoard extends BaseBoard {

    public SmdtA83TBoard() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "a83t_smdt", "_smdt.A83T" };
    }

    @Override
    public boolean isBoard() {
        final String K3288_TEST_20150410_1750 = "octopus_perf-eng";
        final String K3288_TEST_ANDROID60 = "octopus_f1-eng";
        // This short fragment is also YiShengRK3368Board's whole marker and part of
        // Smdt3288Board's second marker, so any firmware matching those matches here too.
        final String yisheng3328 = "NHG47K eng";
        String fv = DeviceInfoHelper.getFirmwareVersion();
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.contains(K3288_TEST_20150410_1750) || fv.contains(K3288_TEST_ANDROID60) || fv.contains(yisheng3328)) {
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
