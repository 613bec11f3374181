package cn.renleno.www.constant.enums;

/**
 * @desc : 呼叫类型	1：叫号	2：暂停	3：继续	4：开始业务	5：结束业务	7：插号
 */
public class CallType {
    /**
     * 呼叫
     */
    public static final String CALL = "1";
    /**
     * 暂停
     */
    public static final String SUSPEND = "2";
    /**
     * 继续
     */
    public static final String PROCEED = "3";
    /**
     * 开始业务
     */
    public static final String STARTPROCESS = "4";
    /**
     * 结束业务
     */
    public static final String ENDPROCESS = "5";
    /**
     * 重新呼叫
     */
    public static final String RECALL = "7";
    /**
     * Codes are strings, not numbers: there is no "6", RECALL is "7" and LOGOUT is "111", so
     * compare them as strings, not by numeric order.
     */
    public static final String SPECIAL_CALL = "8";
    /**
     * 窗口转移
     */
    public static final String WINDOW_TRANSFER = "9";
    /**
     * 业务转移
     */
    public static final String BUSINESS_TRANSFER = "10";
    /**
     * 注销
     */
    public static final String LOGOUT = "111";
}
