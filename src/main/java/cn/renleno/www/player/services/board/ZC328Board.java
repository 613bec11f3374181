/*
 * Detects one board when the trimmed firmware version contains one fixed marker, and returns
 * screenshot method code 0, a value shared here only with YiShengA20Board and ZC40ABoard.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 zc328
 *
 */
public class ZC328Board extends BaseBoard {
  public ZC328Board() {
  }

  @Override
  public String[] versionNameContains() {
    return new String[] { "zc328", "_zhuoce.zc328" };
  }

  @Override
  public boolean isBoard() {
    String fv = DeviceInfoHelper.getFirmwareVersion();
    // The hyphen is part of the marker, so a firmware string reading "ZC328" does not match.
    final String TEST_VALUE = "ZC-328";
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
    return 0;
  }
}
