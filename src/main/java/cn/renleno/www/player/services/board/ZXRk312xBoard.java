/*
 * Detects one board when the trimmed firmware version contains a short fixed marker, and returns
 * screenshot method code 2; versionNameContains lists a single marker.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;

/**
 * 板子 rk312x
 *
 */
public class ZXRk312xBoard extends BaseBoard {
  public ZXRk312xBoard() {
  }

  @Override public String[] versionNameContains() {
    return new String[] { "zx.rk312x" };
  }

  @Override public boolean isBoard() {
    String fv = DeviceInfoHelper.getFirmwareVersion();
    final String VERSION = "ZX-W";
    if (fv == null) {
      return false;
    }
    try {
      fv = fv.trim();
      // Matches wherever the marker appears, not only at the start of the string.
      if (fv.contains(VERSION)) {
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
