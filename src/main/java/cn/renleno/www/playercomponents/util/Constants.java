/*
 * Shared constants for the component library: the multicast group and port used for broadcast
 * talk.
 */
package cn.renleno.www.playercomponents.util;

/**
 * 组件库常量
 */
public class Constants {

    // 广播（喊话）组播地址、端口，与 config.AudioConfig 的默认值相同
    public static final String MULTI_BROADCAST_IP = "239.9.9.9";
    public static final int MULTI_BROADCAST_PORT = 6167;
}
