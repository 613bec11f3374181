/*
 * Detects one board when the trimmed firmware version contains any of three fixed markers, scanned
 * in array order, and returns screenshot method code 0, unlike most boards in this package.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 A20
 *
 */
public class YiShengA20Board extends BaseBoard {
  public YiShengA20Board() {
  }

  @Override
  public String[] versionNameContains() {
    return new String[] { "yisheng_V", "_yisheng_V" };
  }

  @Override
  public boolean isBoard() {
    String fv = DeviceInfoHelper.getFirmwareVersion();
    final String A20_TEST_VALUE1 = "sugar_ref001-eng";
    final String A20_TEST_VALUE4 = "rk3368_box-user";
    final String A20_TEST_VALUE5 = "rk3328_box-userdebug";
    if (fv == null)
      return false;
    try {
      fv = fv.trim();
      // These markers are short: "rk3368_box-user" also matches "rk3368_box-userdebug" builds, and
      // "rk3328_box-userdebug" covers YiSheng3328Board's longer marker.
      String ss[] = new String[] { A20_TEST_VALUE1, A20_TEST_VALUE4, A20_TEST_VALUE5 };
      for (String p : ss) {
        if (fv.contains(p))
          return true;
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }

  @Override
  public int getScreenShotMethod() {
    return 0;
  }
}
