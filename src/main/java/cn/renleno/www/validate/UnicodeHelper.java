/*
 * Converts between strings and byte arrays of UTF-16 code units, two bytes per char with the low
 * byte first.
 */
package cn.renleno.www.validate;

public class UnicodeHelper {
    /**
     * Pairs are read from startPos up to endPos; bytes 0x41, 0x00 give 'A'. Negative bytes are
     * raised by 256 to undo Java's signed byte. Each step consumes two bytes, so the span must
     * have even length.
     */
    public static String Byte2Unicode(byte[] buffer, int startPos, int endPos) {
        StringBuffer str = new StringBuffer();
        for (int i = startPos; i < endPos; ) {
            int byte0 = buffer[i++];
            int byte1 = buffer[i++];
            if (byte0 < 0) byte0 += 256;
            if (byte1 < 0) byte1 += 256;
            char currentChar = (char) (byte1 << 8);
            currentChar += byte0;
            str.append(currentChar);
        }
        return str.toString();
    }

    public static String Byte2Unicode(byte[] buffer, int length) {
        return Byte2Unicode(buffer, 0, length);
    }

    public static String Byte2Unicode(byte[] buffer) {
        return Byte2Unicode(buffer, 0, buffer.length);
    }

    public static byte[] Unicode2Byte(String str) {
        int length = str.length();
        byte[] buffer = new byte[length << 1];
        int byteIndex = 0;
        for (int i = 0; i < length; i++) {
            char currentChar = str.charAt(i);
            // The low byte is written first, so 'A' (0x0041) becomes 0x41, 0x00, which
            // Byte2Unicode reads back unchanged.
            buffer[byteIndex++] = (byte) (currentChar & 0xFF);
            buffer[byteIndex++] = (byte) (currentChar >> 8);
        }
        return buffer;
    }
}
