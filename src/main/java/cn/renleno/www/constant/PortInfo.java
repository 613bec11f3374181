/*
 * Fixed port numbers for the device's socket, web, RTC, broadcast and cache services.
 * WEBRTC_SOCKET_PORT alone is mutable and starts at 6169, the same value as TCP_SOCKET_PORT.
 */
package cn.renleno.www.constant;

/**
 * 端口信息
 */
public class PortInfo {

    public static final int WEB_SOCKET_PORT = 6168;
    public static final int WEBSITE_PORT = 9090;
    public static final int WEBSITE_WEBSOCKET_PORT = 9091;
    // RTC服务
    public static final int RTC_PORT = 6166;
    //WEBRTC Socket
    public static int WEBRTC_SOCKET_PORT = 6169;

    // TCP服务
    public static final int TCP_SOCKET_PORT = 6169;

    public static final int BROADCAST_PORT = 6167;
    // 缓存对应服务
    public static final int CACHE_SERVER_INFO_PORT = 6105;

}
