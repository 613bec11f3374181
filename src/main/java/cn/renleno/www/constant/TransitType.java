/*
 * Integer message-type codes for device commands and reports, grouped loosely by range: 1xx
 * status, 2xx programs, 3xx playback, 4xx power and player info, 5xx volume, 6xx updates and 7xx
 * ads. Five-digit codes cover queue, access, print, log and data messages.
 */
package cn.renleno.www.constant;

public class TransitType {

    /**
     * -1 falls outside every range below, so it never matches a real message.
     */
    public static final int Unknow = -1;

    public static final int Screenshot = 101; //    截图

    public static final int QueueNew = 10001; //    实时叫号
    public static final int AccessCard = 10002; //    门禁卡
    public static final int WeinXinPrintPicture = 20001; //    微信打印图片

    /**
     * Declared out of numeric order. Every value in this class is distinct, so each can be a case
     * label in a single switch.
     */
    public static final int QueueData = 30013; //    叫号数据
    public static final int RealData = 30012; //    实时数据
    public static final int LOG_UP = 30001; //    日志
    public static final int LOG_UP_SUCCESS = 30002; //    日志上传成功
    public static final int MessageRemind = 30015; //    声音播报请求
    public static final int UPDATE_AlarmMessage = 30016; //    微站告警消息
    public static final int SynchronizeProgram = 201; //    同步节目
    public static final int EmergencyProgram = 203; //    紧急节目
    public static final int CleareProgram = 204; //    清除节目
    public static final int CleareResource = 205; //    清除资源
    public static final int Play = 304; //    播放

    /**
     * GetVolume is 502 while SetVolume is 501, the reverse of declaration order.
     */
    public static final int GetVolume = 502; //    获取音量
    public static final int SetVolume = 501; //    设置音量
    public static final int SetMaxVolume = 503; //    设置最大音量
    public static final int Stop = 303; //    停止
    public static final int Pause = 305; //    暂停
    public static final int Exit = 306; //    退出
    public static final int Reset = 307; //    重置
    public static final int CurrentState = 110; //    心跳
    public static final int DeviceTime = 112; //    设备时间

    public static final int ScreenState = 111; //    屏幕状态

    public static final int Reboot = 406; //    重启
    public static final int Shutdown = 407; //    关机
    public static final int Debug = 113; //    调试
    public static final int DebugList = 114; //    调试
    public static final int ListCurrentPlayStatus = 214; //    列出当前播放状态

    public static final int ListAllPrograms = 211; //   列出所有节目
    /**
     * Although listed with the 2xx program commands, this uses a five-digit code in the 30000
     * range.
     */
    public static final int SwitchReserveProgram = 30010; //    切换缓存节目
    public static final int ListCurrentProgram = 213; //    列出当前播放节目
    public static final int ListDownloadInfo = 212; //   下载信息
    public static final int SynchronizeAdList = 701; // -获取广告列表
    public static final int PlayerInfo = 409; // -播放器信息
    public static final int Update = 601; //     -网络更新
}
