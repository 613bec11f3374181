/*
 * Checks SerialPortUtils' hex text to bytes and bytes to spaced, upper-case hex conversions.
 */
package cn.renleno.www.serialprot.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SerialPortUtilsTest {

    @Test
    public void thermometerHexBecomesItsAsciiBytes() {
        // "36.1 " as sent by the HEL thermometer
        assertArrayEquals("36.1 ".getBytes(), SerialPortUtils.hexToByteArray("33362E3120"));
        // A lone hex digit still makes one byte, so "A" gives 0x0A.
        assertArrayEquals(new byte[]{0x0A}, SerialPortUtils.hexToByteArray("A"));
    }

    @Test
    public void bytesAreShownAsSpacedUpperHex() {
        assertEquals("02 ED 40", SerialPortUtils.ByteArrToHex(new byte[]{0x02, (byte) 0xED, 0x40}));
    }
}
