/*
 * Holds a code and a name set through setters. With no getters, only reflection, as in JSON
 * serialization, can read them.
 */
package cn.renleno.www.models.base.vo.device;

public class AppUpdateDeviceNameReqVO {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
