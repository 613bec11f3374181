/*
 * The player name with the server IP and port. The port is an int that stays 0 until set, and
 * nothing here checks the address or the port range.
 */
package cn.renleno.www.models.base.config;

public class Config {
    private String playerName;
    private String serverIp;
    private int serverPort;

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

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
}
