/*
 * Names the actions passed between the main controller and its hardware, address, ward, TTS and
 * QR-code functions, grouped by the section comments below.
 */
package cn.renleno.common.ipc.contants;

public enum Action {
    /*
    * 主控-硬件模块
    * */
    CARD_CHECK_TASK_START,
    /**
     * Adding or reordering constants shifts the ordinal of every later constant, so any code that
     * stores ordinals must change with it.
     */
    CARD_CHECK_TASK_STOP,
    CARD_READ_4442_SUCCESS,
    CARD_READ_SS_SUCCESS,
    CARD_READ_M1_SUCCESS,
    CARD_READ_CARD_NONE,
    CARD_DEVICE_OPENING,
    CARD_SET_4442_OFFSET,
    CARD_SET_4442_LENGTH,
    CARD_CONFIRM_NUM_TYPE,
    CARD_SET_IS_READ_M1,
    CARD_SET_PASSWORD_M1,


    PRINTER_STATUS_GET,
    PRINTER_IMAGE_PRINT,

    OPENDOOR_OPEN,
    /*
    * 主控-地址相关
    * */
    GET_WORK_DIRECTORY,

    /*
    * 获取病区唯一码
    * */
    GET_WARD_CODE,

    GET_WARD_NAME,


    GET_DEVICE_ID,

    /*
    * 获取医院网址前缀
    * */
    GET_WEB_DATA_PAGE_URL,

    /*
    * 主控-对外开放广播
    * */
    GET_DEAL_INPATIENT_NAME,

    PUBLISH_CALL_MSG,
    /*
    * 获取品牌机控制密码
    * */
    GET_TERMINAL_PASSWORD,

    TTS_ADD_AND_SPEAK,
    PUBLIC_TTS_START_SPEAK,
    PUBLIC_TTS_COMPLETE_SPEAK,

    // 判断是否是有效的二维码
    IS_VALID_QRCODE,
    // 解析二维码的信息
    ANALYZE_QRCODE_INFO,

    // 发布二维码的信息
    PUBLISH_QRCODE_INFO,
}
