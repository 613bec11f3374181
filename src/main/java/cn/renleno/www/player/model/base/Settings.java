/*
 * Carries a server IP address and a flag saying whether that address is forced, and names the two
 * property keys under which these values are stored.
 */
package cn.renleno.www.player.model.base;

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
        return "Settings{" +
                "serverIP='" + serverIP + '\'' +
                ", isForceServerIP=" + isForceServerIP +
                '}';
    }

    /**
     * The annotation type serves only as a holder of string constants, which are implicitly public
     * static final, so code can refer to Properties.SERVER_IP without any instance.
     */
    public @interface Properties {

        String SERVER_IP = "server.ip";
        String SERVER_IP_FORCE = "server.ip.force";

    }
}
