/*
 * Detects one board by the same firmware marker as ShiXingA40Board and SmdtA40XBoard, but returns
 * screenshot method code 0 where those return 2.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 zc40A
 *
 */
public class ZC40ABoard extends BaseBoard {

  @Override
  public String[] versionNameContains() {
    return new String[] { "zc40A", "_zc40A" };
  }

  @Override
  public boolean isBoard() {
    String fv = DeviceInfoHelper.getFirmwareVersion();
    final String A40_TEST_VALUE = "a40_p1-eng 7.1.1 NMF27D";
    // A null firmware version returns false at once, before trim.
    if (fv == null)
      return false;
    try {
      fv = fv.trim();
      if (fv.contains(A40_TEST_VALUE)) {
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
