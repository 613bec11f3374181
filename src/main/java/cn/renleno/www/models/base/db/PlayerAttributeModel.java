/*
 * Describes one named player attribute as a name/value string pair with a remark, and lists as
 * constants the attribute names the player uses. PlayerModel keeps a list of these and looks them
 * up by name ignoring case, so the mixed casing of the constant values does not affect matching.
 */
package cn.renleno.www.models.base.db;

public class PlayerAttributeModel {
    public static final String VERSION = "version";
    public static final String FIRMWARE_VERSION = "firmware_version";
    public static final String RECEIVER_VERSION = "receiver_version";
    public static final String IP = "ip";
    public static final String MAC = "mac";
    public static final String PLAYERSYSTEMRUNTIME = "PlayerSystemRunTime";
    public static final String CURRENTPROGEAM = "currentProgram";
    /**
     * PlayerModel.toPlayerModel stores the device type under this name, duplicating PlayerModel's
     * code field.
     */
    public static final String CODE = "code";
    public static final String MACHINE_CODE = "machinecode";
    public static final String REGISTER_CODE = "registercode";
    public static final String REGISTERED = "registered";
    public static final String ENABLE_STATISTIC = "enablestatistic";
    public static final String ENABLE_LOG = "enablelog";
    public static final String USETIME = "usetime";
    public static final String CAMERA_MIRROR = "cameraMirror";
    public static final String REMARK = "remark";
    public static final String DOWNLOADTIME = "downloadtime";
    public static final String NETWORK_STATU = "network_statu";
    public static final String PASSWORD = "password";
    public static final String PASSWORD2 = "password2";
    public static final String EXESCREENTIME = "ExeScreenTime";
    public static final String EXEMACHINETIME = "ExeMachineTime";
    public static final String SETMACHINETIME = "SetMachineTime";
    public static final String SETSCREENTIME = "SetScreenTime";
    /**
     * Value built by PlayerModel.toPlayerModel as start-end|days|enabled, for example
     * 08:00-18:00|1,2,3|true, with days numbered 0 for Sunday through 6 for Saturday;
     * SCREEN_ON_OFF and POWER_RESTART use the same format.
     */
    public static final String POWER_ON_OFF = "powerOnOff";
    public static final String POWER_RESTART = "powerRestart";
    public static final String SCREEN_ON_OFF = "screenOnOff";
    public static final String PLAYERNETWORKIP = "player_network_ip";
    public static final String PLAYERLOCALIP = "player_local_ip";
    public static final String RESOLUTION = "PlayerScreenInfo";
    public static final String PLAYERPROGRAMINFO = "PlayerProgramInfo";
    public static final String PLAYERDOWNLOADSTATE = "PlayerDownloadInfo";
    public static final String SYSSD = "SysSD";
    public static final String SYSCPU = "SysCPU";
    public static final String SYSMEMORY = "SysMemory";
    public static final String SYSDATETIME = "SysDateTime";
    public static final String SCREENSTATE = "ScreenState";
    public static final String CAMERA_DEGREE = "cameraDegree";
    public static final String PLATFORM = "platform";
    public static final String SERVER_IP = "server_ip";
    public static final String SERVER_PORT = "server_port";
    public static final String SECOND_SERVER_IP = "second_server_ip";
    public static final String SECOND_SERVER_PORT = "second_server_port";
    public static final String CACHESERVER = "cacheserver";

    public static final String VOLUME_MODE = "volume_mode";
    public static final String MAX_VOLUME = "max_volume";

    /**
     * Attribute name; PlayerModel's lookups call toLowerCase on it, so it must be non-null once
     * the attribute is added to a player's list.
     */
    private String name;
    /**
     * Raw text that PlayerModel reads as a plain string, an HH:mm:ss time or a boolean, depending
     * on which getter is used.
     */
    private String value;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
