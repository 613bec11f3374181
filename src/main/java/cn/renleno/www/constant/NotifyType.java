/*
 * String notification tags; Unknow here is the text unknow, while MessageType.Unknow with the same
 * name is the int 0.
 */
package cn.renleno.www.constant;

public class NotifyType {
    public static final String Beat = "beat";
    public static final String Broadcast = "broadcast";
    public static final String OK = "ok";

    public static final String MessageArrived = "messagearrived";
    public static final String ReplyMessageArrived = "replymessagearrived";
    public static final String Unknow = "unknow";
}
