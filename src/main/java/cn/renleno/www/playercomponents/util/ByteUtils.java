package cn.renleno.www.playercomponents.util;

/**
 * 字节数组工具（广播音频包的长度头：4字节，高位在前）
 */
public class ByteUtils {

    /**
     * int 转 4 字节数组，高位在前
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * 取数组前 4 字节（高位在前）为 int
     */
    public static int byteArrayToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    /**
     * 两个数组首尾相接
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
