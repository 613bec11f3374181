/*
 * Declares one void method that hands implementers a QueueCallVoicer together with a
 * CallSettingModel.
 */
package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.callSetting.CallSettingModel;
import cn.renleno.www.playercomponents.util.QueueCallVoicer;

public interface ICallSetting {

    void callSetting(QueueCallVoicer callVoicer, CallSettingModel setting);
}
