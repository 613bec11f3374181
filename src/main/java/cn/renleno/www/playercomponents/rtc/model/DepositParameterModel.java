package cn.renleno.www.playercomponents.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 物品寄存参数模型类
 */
public class DepositParameterModel implements Serializable {
    //保管机设备
    private List<PlayerInfo> devices;
}
