/*
 * Holds a player's name and the addresses of a primary and a secondary server, each an IP string
 * paired with a port, as a plain bean with getters and setters.
 */
package cn.renleno.www.player.web.model;

public class ServerModel {
    private String playerName;

    private String serverIp;

    private String secondServerIp;

    /**
     * An unset port reads as 0, while unset IP strings and the name read as null. No range or
     * format check is made on any value.
     */
    private int port;

    private int secondPort;


    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getSecondServerIp() {
        return secondServerIp;
    }

    public void setSecondServerIp(String secondServerIp) {
        this.secondServerIp = secondServerIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSecondPort() {
        return secondPort;
    }

    public void setSecondPort(int secondPort) {
        this.secondPort = secondPort;
    }
}
