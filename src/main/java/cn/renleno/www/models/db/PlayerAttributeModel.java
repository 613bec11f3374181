/*
 * Describes one named attribute of a player as a name, value and remark, all held as strings. The
 * constants give the attribute names. PlayerModel's lookups compare a constant with each
 * attribute's name after lowercasing both, so the case used here does not affect matching. Values
 * stay untyped text until a lookup reads them as a string, an HH:mm:ss time, a boolean, or a list
 * of every value sharing a name.
 */
package cn.renleno.www.models.db;

public class PlayerAttributeModel {

    /**
     * No two constants in this class differ only by letter case, which keeps them distinct under
     * the case-insensitive matching PlayerModel uses.
     */
    public static final String PASSWORD = "password";

    public static final String REGISTERED = "registered";

    public static final String PASSWORD2 = "password2";

    public static final String IP = "ip";

    public static final String MAC = "mac";

    public static final String CODE = "code";

    /**
     * Its string differs from CODE's "code", so the two are looked up as separate attributes.
     */
    public static final String REGISTER_CODE = "registercode";
    /**
     * 设备版本号
     */
    public static final String FIRMWARE_VERSION = "firmware_version";
    /**
     * 接收程序版本号
     */
    public static final String RECEIVER_VERSION = "receiver_version";
    /**
     * 服务器IP
     */
    public static final String SERVER_IP = "server_ip";
    /**
     * 服务器端口
     */
    public static final String SERVER_PORT = "server_port";

    /**
     * 备用服务器IP
     */
    public static final String SECOND_SERVER_IP = "second_server_ip";
    /**
     * 备用服务器端口
     */
    public static final String SECOND_SERVER_PORT = "second_server_port";

    /**
     * 版本
     */
    public static final String VERSION = "version";

    /**
     * Stored under the same lowercase text as the constant name.
     */
    public static final String CACHESERVER = "cacheserver";

    /**
     * 播放器当前播放节目ID
     */
    public static final String CURRENTPROGEAM = "currentProgram";
    /**
     * 机器码
     */
    public static final String MACHINE_CODE = "machinecode";
    /*
     * 音量上限以及音量模式
     * */
    public static final String MAX_VOLUME = "max_volume";
    /**
     * Listed together with MAX_VOLUME under the same volume comment, but stored under its own
     * name.
     */
    public static final String VOLUME_MODE = "volume_mode";
    /**
     * 摄像头旋转角度
     */
    public static final String CAMERA_DEGREE = "cameraDegree";

    /**
     * Separate entry from CAMERA_DEGREE. The two strings have to be read on their own.
     */
    public static final String CAMERA_MIRROR = "cameraMirror";
    /**
     * 设备的网络IP地址
     */
    public static final String PLAYERNETWORKIP = "player_network_ip";
    /**
     * Distinct from PLAYERNETWORKIP's "player_network_ip", so a local and a network address can be
     * kept side by side.
     */
    public static final String PLAYERLOCALIP = "player_local_ip";

    /**
     * 网络状态
     */
    public static final String NETWORK_STATU = "network_statu";

    /**
     * UpTime
     */
    public static final String PLAYERSYSTEMRUNTIME = "PlayerSystemRunTime";
    /**
     * UpTime
     */
    public static final String UPTIME = "UPTIME";

    /**
     * CPU信息
     */
    public static final String SYSCPU = "SysCPU";

    /**
     * 内存
     */
    public static final String SYSMEMORY = "SysMemory";

    /**
     * 硬盘信息
     */
    public static final String SYSSD = "SysSD";

    /**
     * 系统时间
     */
    public static final String SYSDATETIME = "SysDateTime";

    /**
     * 是否开启统计
     */
    public static final String ENABLE_STATISTIC = "enablestatistic";

    /**
     * 是否开启日志
     */
    public static final String ENABLE_LOG = "enablelog";

    /**
     * 设置时间
     */
    public static final String SETMACHINETIME = "SetMachineTime";
    /**
     * 执行时间
     */
    public static final String EXEMACHINETIME = "ExeMachineTime";
    /**
     * 设置时间
     */
    public static final String SETSCREENTIME = "SetScreenTime";
    /**
     * 执行时间
     */
    public static final String EXESCREENTIME = "ExeScreenTime";

    /**
     * 播放器源文件下载信息
     */
    public static final String PLAYERDOWNLOADSTATE = "PlayerDownloadInfo";
    /**
     * 播放器节目信息
     */
    public static final String PLAYERPROGRAMINFO = "PlayerProgramInfo";
    /**
     * 播放器分辨率信息*/
    public static final String RESOLUTION = "PlayerScreenInfo";

    /**
     * 播放器屏幕状态信息
     */
    public static final String SCREENSTATE = "ScreenState";
    /**
     * 下载时间
     */
    public static final String DOWNLOADTIME = "downloadtime";

    /**
     * 使用时间
     */
    public static final String USETIME = "usetime";
    /**
     * 开机/关机
     */
    public static final String SWITCH = "switch";

    /**
     * 平台
     */
    public static final String PLATFORM = "platform";

    /**
     * 属性名称
     */
    private String name;

    /**
     * 值
     */
    private String value;

    /**
     * 备注
     */
    private String remark;

    /**
     * A name can occur on more than one attribute of a player. PlayerModel's single-value lookups
     * take the first match, and its list lookup takes them all.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as stored. Any conversion, for example to a time or boolean, happens in
     * PlayerModel's lookups.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
