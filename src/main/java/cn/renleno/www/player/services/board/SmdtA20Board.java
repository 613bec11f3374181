/*
 * Detects one board by requiring the whole trimmed firmware version to fit a fixed pattern and
 * then checking that its eight-digit field equals 20141205. Trimming matters because matches must
 * cover the entire string. Screenshot method code here is 1, unlike the other boards in this
 * package.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 板子 A20
 *
 */
public class SmdtA20Board extends BaseBoard {
    public SmdtA20Board() {
    }

    @Override
    public String[] versionNameContains() {
        return new String[] { "smdt_V", "_smdt_V" };
    }

    @Override
    public boolean isBoard() {
        final String s_shixingA20Test_20150410_1750 = "wing_mbox203-eng 4.2.2 JDQ39 [0-9]{8} test-keys";
        String fv = DeviceInfoHelper.getFirmwareVersion();
        if (fv == null)
            return false;
        try {
            fv = fv.trim();
            if (fv.matches(s_shixingA20Test_20150410_1750)) {
                Pattern pn=Pattern.compile("[0-9]{8}");
                Matcher m=pn.matcher(fv);
                if(m.find()){
                    String t=m.group();
                    // Other digit runs in the pattern are shorter than eight, so find returns that
                    // field: "wing_mbox203-eng 4.2.2 JDQ39 20141205 test-keys" yields true, while
                    // 20150101 in its place yields false.
                    if (Long.parseLong(t) - 20141205 == 0) {
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 1;
    }
}
