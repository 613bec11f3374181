package cn.renleno.www.player.web.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Address the web server binds to.
 */
public class NetUtils {

    /**
     * @return the first IPv4 address of an interface that is not the loopback, or null when there
     * is none (the server then listens on every address)
     */
    public static InetAddress getLocalIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(e);
        }
        return null;
    }
}
