/*
 * Recognises the GuoRui board only when the whole firmware version fits a fixed pattern whose
 * eight-digit group equals 20160314, and reports screenshot method code 1.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuoRuiBoard extends BaseBoard {
    @Override
    public String[] versionNameContains() {
        return new String[] {"_guorui_V"};
    }

    @Override
    public boolean isBoard() {
        String v = DeviceInfoHelper.getFirmwareVersion();
        String vv = "sugar_ref001-eng 4.2.2 JDQ39 [0-9]{8} test-keys";
        if (v == null) {
            return false;
        }
        try {
            v = v.trim();
            // matches() needs the entire trimmed string to fit the pattern, so any extra text
            // makes it fail.
            if (v.matches(vv)) {
                Pattern pn = Pattern.compile("[0-9]{8}");
                Matcher m = pn.matcher(v);
                // Every earlier run of digits is shorter than eight, so find() lands on the
                // pattern's group; 20160314 gives true and 20160315 gives false.
                if (m.find()) {
                    String t = m.group();
                    long dt = Long.parseLong(t);
                    return (dt - 20160314) == 0;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    @Override
    public int getScreenShotMethod() {
        return 1;
    }
}
