/*
 * Holds one device's network settings as strings: id, name, IP address, mask, gateway and DNS. A
 * used flag sits beside them, and every field has a plain getter and setter. It implements
 * Serializable without a serialVersionUID, so Java computes one from the class shape, and adding
 * or removing fields changes it.
 */
package cn.renleno.www.models.base.ipaddr;

import java.io.Serializable;

public class IpAddrDemo implements Serializable {
    private String deviceId;
    private String deviceName;
    private String dns;
    private String gateway;
    private String ip;
    private String mask;
    /**
     * Defaults to false, while the strings default to null. No accessor checks the format of the
     * address strings.
     */
    private boolean used;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
