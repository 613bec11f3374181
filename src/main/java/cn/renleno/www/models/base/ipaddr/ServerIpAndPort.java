/*
 * Holds a primary server address and a second one, each as an IP string and a port string, all
 * null until set. Ports are kept as text, so any numeric check or parsing is left to the code that
 * reads them.
 */
package cn.renleno.www.models.base.ipaddr;

import java.io.Serializable;

public class ServerIpAndPort implements Serializable {
    private String ip;
    private String port;
    private String secondIp;
    private String secondPort;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSecondIp() {
        return secondIp;
    }

    public void setSecondIp(String secondIp) {
        this.secondIp = secondIp;
    }

    public String getSecondPort() {
        return secondPort;
    }

    public void setSecondPort(String secondPort) {
        this.secondPort = secondPort;
    }
}
