package cn.renleno.www.player.helper;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;

/**
 * Asks an NTP server for the time.
 */
public class NtpUtil {

    /**
     * The server's current time (ms since 1970), corrected by the measured round trip; -1 when
     * the server does not answer within timeout ms.
     */
    public static long requestTime(String server, int timeout) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(timeout);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(server));
            info.computeDetails();
            Long offset = info.getOffset();
            return System.currentTimeMillis() + (offset == null ? 0 : offset);
        } catch (Exception e) {
            return -1;
        } finally {
            client.close();
        }
    }
}
