/*
 * Int codes for panel, handset, talk and pickup events, each named by the comment above it.
 */
package cn.renleno.www.constant;

/**
 * Values repeat across constants: 1 is used three times and 0 three times, so a raw code alone
 * cannot tell which event it means.
 */
public class KeyBoardCode {
    //呼叫护士
    public static final int PANEL_NURSE_DINAIKE = 1;
    //呼叫呼院方
    public static final int PANEL_CALL_DINAIKE = 2;
    //护士通话
    public static final int HANDSHANK_NURSE_DINAIKE = 3;
    //呼院方通话
    public static final int HANDSHANK_CALL_DINAIKE = 4;
    //设备关闭状态
    public static final int HANDSHANK_OFF_DINAIKE = 0;
    //设备打开状态
    public static final int HANDSHANK_ON_DINAIKE = 1;
    //key对讲
    public static final int TALK_DINAIKE = 5;
    //离线通话
    public static final int HOST_HANDSHANK_DINAIKE = 200;
    //摘机
    public static final int HOST_PICKUP_DINAIKE = 0;
    //美怡摘机
    public static final int PICKUP_MEIYI = 1;
    //美怡挂机
    public static final int HANDUP_MEIYI = 0;
}
