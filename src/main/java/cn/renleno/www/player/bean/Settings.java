/*
 * Holds the preset server IP and the flag that forces it, as loaded from a properties file by
 * PresetConfig. The nested Properties type names the keys used in that file.
 */
package cn.renleno.www.player.bean;

public class Settings {

    private String serverIP;
    private boolean isForceServerIP;

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public boolean isForceServerIP() {
        return isForceServerIP;
    }

    public void setForceServerIP(boolean forceServerIP) {
        isForceServerIP = forceServerIP;
    }

    @Override
    public String toString() {
        // Used when PresetConfig logs the loaded settings.
        return "Settings{" +
                "serverIP='" + serverIP + '\'' +
                ", isForceServerIP=" + isForceServerIP +
                '}';
    }

    /**
     * Serves only as a holder for key strings, and its fields are implicitly public static final
     * constants.
     */
    public @interface Properties {

        String SERVER_IP = "server.ip";

        String SERVER_IP_FORCE = "server.ip.force";
    }
}
