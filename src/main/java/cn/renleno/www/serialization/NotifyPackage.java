/*
 * Turns notification text into bytes and back, and each overload without a charset passes
 * DEFAULT_CHARSET to its charset-named twin.
 */
package cn.renleno.www.serialization;

import java.nio.charset.Charset;

/**
 * 设备间 UDP 通知的打包与解包: 消息文本按字符集编码为字节, 不加包头.
 * Without a charset name, UTF-8 is used.
 */
public class NotifyPackage {
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static byte[] pack(String message) {
        return pack(message, DEFAULT_CHARSET);
    }

    public static byte[] pack(String message, String charsetName) {
        // Charset.forName throws on an unknown or illegal name instead of falling back.
        return message.getBytes(Charset.forName(charsetName));
    }

    public static String unpack(byte[] data, int offset, int length) {
        return unpack(data, offset, length, DEFAULT_CHARSET);
    }

    public static String unpack(byte[] data, int offset, int length, String charsetName) {
        // Only data[offset, offset+length) is decoded, so a larger receive buffer can be passed
        // with the packet's length.
        return new String(data, offset, length, Charset.forName(charsetName));
    }
}
