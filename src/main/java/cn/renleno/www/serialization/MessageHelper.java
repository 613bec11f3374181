package cn.renleno.www.serialization;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 旧版 TCP 中转协议的消息: 包头是两个大端 int, 先是消息类型(见 MessageType), 再是消息体长度;
 * 之后是消息体. 请求只有包头, 例如 pack(101) 请求服务器时间, pack(1) 表示通讯完成.
 */
public class MessageHelper {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * @return 8 bytes: the type, then a body length of 0
     */
    public static byte[] pack(int messageType) {
        return ByteBuffer.allocate(8).putInt(messageType).putInt(0).array();
    }

    /**
     * @param body the message body that follows the header
     * @return the body as text, or null when there is no body
     */
    public static String unpack(byte[] body) {
        if (body == null) {
            return null;
        }
        return new String(body, CHARSET);
    }
}
