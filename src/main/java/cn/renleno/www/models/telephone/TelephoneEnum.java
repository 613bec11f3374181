package cn.renleno.www.models.telephone;

/**
 * 通讯状态
 */
public enum TelephoneEnum {
    /**
     * 发起呼叫——收到
     */
    CALL_SUCCESS,

    /**
     * 结束通话
     */
    CALL_END,

    /**
     * 来电
     */
    CALL_IN,

    /**
     * 挂机键——收到
     */
    HKS_OFF,

    /**
     * 摘机键——收到
     */
    HKS_ON,

    /**
     * 收到指令，OK
     */
    OK,

    /**
     * CCID 指令
     */
    CCID,

    /**
     * 无响应
     */
    NORESPONSE;
}
