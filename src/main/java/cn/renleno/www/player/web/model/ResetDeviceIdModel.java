/*
 * Holds a device-ID reset request with an ID type and a password, both read-only. DeviceIdType
 * lists the two type strings, cpuId and mac, at source level only.
 */
package cn.renleno.www.player.web.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResetDeviceIdModel {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceIdType {
        String DEVICE_ID_TYPE_CPUID = "cpuId";

        String DEVICE_ID_TYPE_MAC = "mac";
    }

    private String deviceIdType;
    private String password;

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public String getPassword() {
        return password;
    }
}
