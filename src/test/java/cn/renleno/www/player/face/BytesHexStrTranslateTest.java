/*
 * Checks the hex round trip for face feature bytes. bytesToHex3 writes two lower-case digits per
 * byte, HextoBytes reads upper-case input back to the same bytes, and odd-length input gives an
 * empty array.
 */
package cn.renleno.www.player.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BytesHexStrTranslateTest {

    @Test
    public void faceFeatureTravelsAsLowerCaseHexAndComesBackUnchanged() {
        byte[] feature = {0x00, 0x7f, (byte) 0x80, (byte) 0xff, 0x1a};
        String hex = BytesHexStrTranslate.bytesToHex3(feature);
        assertEquals("007f80ff1a", hex);
        assertArrayEquals(feature, BytesHexStrTranslate.HextoBytes(hex.toUpperCase()));
    }

    @Test
    public void oddLengthHexGivesNoFeature() {
        assertEquals(0, BytesHexStrTranslate.HextoBytes("abc").length);
    }
}
