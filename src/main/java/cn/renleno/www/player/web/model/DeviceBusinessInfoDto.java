/*
 * Holds one device's business data as four string fields, each with a plain getter and setter; the
 * SOS handler fills it from the request body and passes it to PlayerController.sos.
 */
package cn.renleno.www.player.web.model;

/**
 * Setters accept any value, including null, and no field is checked here.
 */
public class DeviceBusinessInfoDto {
    private String deviceCode;// 设备编码
    private String deviceDes;// 设备编码描述
    private String deviceBusinessType;// 数据类型
    private String deviceBusinessValue;// 业务值

    public String getDeviceBusinessType() {
        return deviceBusinessType;
    }

    public void setDeviceBusinessType(String deviceBusinessType) {
        this.deviceBusinessType = deviceBusinessType;
    }

    public String getDeviceBusinessValue() {
        return deviceBusinessValue;
    }

    public void setDeviceBusinessValue(String deviceBusinessValue) {
        this.deviceBusinessValue = deviceBusinessValue;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceDes() {
        return deviceDes;
    }

    public void setDeviceDes(String deviceDes) {
        this.deviceDes = deviceDes;
    }
}
