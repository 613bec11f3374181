package cn.renleno.www.player.web.model;

/**
 * Network settings of the device, as the web console and the system provider exchange them in
 * JSON.
 */
public class NetworkModel {
    private String ip;

    private String mask;

    private String gateway;

    private String dns;

    /**
     * "1" static, "0" DHCP, "-1" unknown.
     */
    private String ipMode;

    /**
     * "ethernet", "wifi" and the like.
     */
    private String netType;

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

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setIpMode(String ipMode) {
        this.ipMode = ipMode;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public boolean isStaticIp() {
        return "1".equals(ipMode);
    }
}
