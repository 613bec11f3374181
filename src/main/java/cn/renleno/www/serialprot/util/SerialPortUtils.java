package cn.renleno.www.serialprot.util;

/**
 * Hex conversions for the bytes written to and read from serial devices.
 */
public class SerialPortUtils {

    /**
     * Upper-case hex of each byte, separated by spaces, e.g. {0x02, 0xED} gives "02 ED".
     */
    public static String ByteArrToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string such as "02ED402D". An odd-length string is read as if it had a
     * leading "0".
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
