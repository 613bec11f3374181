/*
 * Holds a player name and primary and second server addresses with int ports, written only through
 * setters. With no getters, only reflection, such as JSON serialization, reads them, and ports
 * default to 0.
 */
package cn.renleno.www.models.config;

public class Config {
    private String playerName;
    private String secondServerIp;
    private int secondServerPort;
    private String serverIp;
    private int serverPort;

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setSecondServerIp(String secondServerIp) {
        this.secondServerIp = secondServerIp;
    }

    public void setSecondServerPort(int secondServerPort) {
        this.secondServerPort = secondServerPort;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
}
