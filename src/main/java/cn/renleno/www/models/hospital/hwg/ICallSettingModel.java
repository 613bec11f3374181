/*
 * Lets an implementing object hand its CallSettingModel to callers.
 */
package cn.renleno.www.models.hospital.hwg;

public interface ICallSettingModel {
    CallSettingModel getCallSettingModel();
}
