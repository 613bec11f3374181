/*
 * Holds request URL templates and paths for the ward-media and media-management HTTP APIs, plus
 * caller login, call and TTS endpoints. The UNFORMAT_ templates are filled with String.format, and
 * in each of them the first %s is the base endpoint. The other constants are paths to append to a
 * server address; those ending in '?' or '=' expect the caller to append query parameters or the
 * device id straight after them. URL_AVC_GET_MONITOR starts with '?' rather than '/', so it
 * attaches to a full endpoint instead of a host.
 */
package cn.renleno.www.constant;

public class UrlConstant {
    /**
     * Fill with String.format, which inserts arguments as given without URL encoding, so content
     * containing &, = or spaces must be encoded first. Arguments go in order: base endpoint,
     * nurseId, inHospitalId, content.
     */
    public static final String UNFORMAT_URL_BED_ADD_MEDICAL_ADVICE = "%s?responderId=WardMediaThirdPartyResponder&action=AddMedicalAdvice&nurseId=%s&inHospitalId=%s&content=%s";
    /**
     * Takes the same four arguments in the same order as the add template; only the action name
     * differs.
     */
    public static final String UNFORMAT_URL_BED_MODIFY_MEDICAL_ADVICE = "%s?responderId=WardMediaThirdPartyResponder&action=ModifyMedicalAdvice&nurseId=%s&inHospitalId=%s&content=%s";
    /**
     * Its fourth argument is an advice id rather than content.
     */
    public static final String UNFORMAT_URL_BED_DELETE_MEDICAL_ADVICE = "%s?responderId=WardMediaThirdPartyResponder&action=DeleteMedicalAdvice&nurseId=%s&inHospitalId=%s&adviceId=%s";

    /**
     * Takes two arguments after the base endpoint: the nurse id, then the password, which ends up
     * in the query string as given.
     */
    public static final String UNFORMAT_URL_NURSE_LOGIN = "%s?responderId=WardMediaInpatient&action=NurseLogin&nurseId=%s&password=%s";
    /**
     * Takes five arguments: base endpoint, nurseId, inHospitalId, modifyType and modifyValue.
     * Passing fewer makes String.format throw MissingFormatArgumentException.
     */
    public static final String UNFORMAT_URL_MODIFY_INPATIENT_INFO = "%s?responderId=WardMediaInpatient&action=modifyinpatientinfo&nurseId=%s&inHospitalId=%s&modifyType=%s&modifyValue=%s";

    // 获取urls接口
    public static final String URL_SYSTEM_CONFIG = "/wm-api/wm/dictionary/getSystemConfig?";

    // 查询当前播放器下的床位监护设备以及床位
    public static final String URL_AVC_GET_BED_INFO = "/wm-api/wm/inpatient/getBedMacs?DeviceId=";

    // 查询当前播放器下的病人信息
    public static final String URL_AVC_GET_PATIENT_INFO = "/wm-api/wm/inpatient/getInpatientsBy?DeviceId=";

    // 查询当前播放器下病房以及病房关联的设备
    public static final String URL_AVC_GET_ROOM_INFO = "/wm-api/wm/ward-room/getRoomMacs?DeviceId=";

    // 查询当前播放器下病房以及病房关联的监护终端设备
    public static final String URL_AVC_GET_MONITOR = "?responderId=WardMediaMonitor&action=getMonitorsByDeviceId&DeviceId=";

    // 查询监护终端播放器关联信息
    public static final String URL_AVC_PLAYER_INFO = "/wm-api/wm/device/getDevicesToCall?deviceId=";

    // 上传通话相关日志
    public static final String URL_AVC_UPLOAD_CALL_LOG = "/wm-api/wm/rtc-log-call/uploadRtcCallLog?deviceId=";

    // 查询床位病人信息
    public static final String URL_AVC_GET_PATIENT_INFO_NEW = "/wm-api/wm/inpatient/getBedInpatients?";

    /*
    * -----------------------------配置管理中心模块使用---------------------------------------
    */
    // 设备注册
    public static final String DEVICE_REGISTER = "/app-api/media/device/register";

    // 设备是否注册
    public static final String DEVICE_IS_REGISTER = "/app-api/media/device/is-register-device";

    // 获取注册码
    public static final String DEVICE_GET_REGISTRATION_CODE = "/app-api/media/device-register/get-registration-code";

    // 更新注册状态
    public static final String DEVICE_UPDATE_REGISTRATION_STATUS = "/app-api/media/device-register/update-registration-status";

    // 获取socket地址
    public static final String DEVICE_SOCKET_ADDRESS = "/app-api/media/common/get-socket-address";

    // 获取播放器信息
    public static final String DEVICE_GET_PLAYER_INFO = "/app-api/media/device/get-info-by-code";

    // 获取节目资源
    public static final String RESOURCE_GET_RESOURCE = "/app-api/media/program-resource/get-resource";

    // 获取实时更新列表
    public static final String PROGRAM_SYNC = "/app-api/media/program-publish/list-by-code01";

    // 更新节目发布状态
    public static final String PROGRAM_UPDATE_STATUS = "/app-api/media/program-publish/update-status";

    // 上报截屏
    public static final String DEVICE_UPLOAD_SCREENSHOT = "/app-api/media/device/upload-screenshot";

    // 获取文档转换图片
    public static final String RESOURCE_GET_DOC_IMG = "/app-api/media/program-resource/get-doc-img";

    // 上报设备信息
    public static final String DEVICE_UPDATE = "/app-api/media/device/update";

    // 更新设备名称
    public static final String DEVICE_UPDATE_NAME = "/app-api/media/device/update-name";

    // 获取升级补丁
    public static final String UPDATE_GET_UPGRADE_PATCH = "/app-api/media/upgrade-device-task/get-upgrade-patch";

    // 更新设备更新任务状态
    public static final String UPDATE_UPDATE_TASK_STATUS = "/app-api/media/upgrade-device-task/update-task-status";

    // 获取天气实时状态
    public static final String WEATHER_GET_CURRENT = "/app-api/media/weather/get-current";

    // 按天获取天气状态
    public static final String WEATHER_GET_DAY = "/app-api/media/weather/get-day";

    /*
    * ---------------------------呼叫器软件使用--------------------------------------
    */
    // 呼叫器登录
    public static final String SOFTWARE_CALLER_LOGIN = "/app-api/app/win/login";

    // 呼叫器进行呼叫
    public static final String SOFTWARE_CALLER_CALL = "/app-api/app/virtual-call/call";

    /*
    * ---------------------------主控通用接口--------------------------------------
    */
    public static final String COMMON_TTS = "/app-api/media/common/tts";
}
