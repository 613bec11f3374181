package cn.renleno.www.player.face;

/**
 * Face features travel to the server as hex text: bytes to hex and back.
 */
public class BytesHexStrTranslate {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex, two characters per byte; null gives "".
     */
    public static String bytesToHex3(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * The bytes of hex text (either case); null or odd-length text gives an empty array.
     */
    public static byte[] HextoBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
