/*
 * Int codes for message kinds: 0 to 7 are result statuses, and the hundreds are request or
 * response codes for time, a data channel, fetch, web server information and a test.
 */
package cn.renleno.www.constant;

public class MessageType {
    //任务完成
    public static final int Completed = 1;
    //任务过长，通讯超时
    public static final int TooLong = 2;
    //任务错误，服务器错误
    public static final int RemoteError = 3;
    //被叫不在线
    public static final int TargetUnavilable = 4;
    //被叫转接
    public static final int Transitted = 5;
    //被叫不存在
    public static final int NonExisted = 6;
    //无法处理
    public static final int CanNotResolve = 7;
    //未知
    public static final int Unknow = 0;

    // 时间请求
    public static final int RequestTime = 101;
    // 时间响应
    public static final int ResponseTime = 102;

    // 数据通道
    public static final int RequestTransit = 301;
    /**
     * Each response code here is its request code plus one: 101 and 102, 301 and 302, 701 and 702.
     */
    public static final int ResponseTransit = 302;

    public static final int RequestFetch = 501;

    public static final int RequestWebServerInformation = 701;
    public static final int ResponseWebServerInformation = 702;

    public static final int Test = 201;
}
