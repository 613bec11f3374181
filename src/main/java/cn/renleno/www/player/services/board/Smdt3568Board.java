/*
 * Detects one board from device properties rather than the firmware string: both the product model
 * and the product manufacturer must contain fixed markers, compared through
 * StringUtil.containsIgnoreCase.
 */
package cn.renleno.www.player.services.board;

import cn.renleno.www.models.base.deviceinfomodel.DevicePropModel;
import cn.renleno.www.player.helper.base.DeviceInfoHelper;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.utils.StringUtil;

/**
 * 板子 3568A
 *
 */
public class Smdt3568Board extends BaseBoard {
  public Smdt3568Board() { }

  @Override
  public String[] versionNameContains() {
    return new String[] { "_smdt.rk3568" };
  }

  @Override
  public boolean isBoard() {
    try {
      DevicePropModel propModel = DeviceInfoHelper.getDeviceProp();
      if(StringUtil.containsIgnoreCase(propModel.getProductModel(), "3568A")
              && StringUtil.containsIgnoreCase(propModel.getProductManufacturer(), "Shimeta")){
        return true;
      }
    } catch (Exception e) {}
    return false;
  }

  @Override
  public int getScreenShotMethod() {
    return 2;
  }
}
