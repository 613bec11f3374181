/*
 * Checks NetworkUtil's address tests, prefix-to-mask conversion and integer-to-address conversion.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkUtilTest {

    @Test
    public void serverAddressIsAnIpOnlyWithFourPartsUpTo255() {
        assertTrue(NetworkUtil.isIp("192.168.1.10"));
        // 256 is past the largest value one part can hold.
        assertFalse(NetworkUtil.isIp("192.168.1.256"));
        assertFalse(NetworkUtil.isIp("192.168.1"));
    }

    @Test
    public void serverAddressIsADomainWhenItEndsInALetterLabel() {
        assertTrue(NetworkUtil.isDomain("server.example.com"));
        assertFalse(NetworkUtil.isDomain("192.168.1.10"));
        // "localhost" fails even though it is letters only, so a domain needs more than one label.
        assertFalse(NetworkUtil.isDomain("localhost"));
    }

    @Test
    public void maskOfAPrefixLength() {
        assertEquals("255.255.255.0", NetworkUtil.calcMaskByPrefixLength(24));
        // For a prefix of 20, the first 16 bits fill two bytes with 255, and the last 4 bits give
        // 11110000 = 240 in the third byte.
        assertEquals("255.255.240.0", NetworkUtil.calcMaskByPrefixLength(20));
    }

    @Test
    public void dhcpAddressIntHoldsTheFirstByteLowest() {
        // 192.168.1.1 as DhcpInfo gives it: 0x0101A8C0.
        assertEquals("192.168.1.1", NetworkUtil.intToInetAddress(0x0101A8C0).getHostAddress());
    }
}
