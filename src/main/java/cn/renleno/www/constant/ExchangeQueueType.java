/*
 * Integer codes for queue data kinds, 1 to 6 by department, with ANY_TYPE set to -1, outside that
 * range.
 */
package cn.renleno.www.constant;

public class ExchangeQueueType {
    public static final int QUEUE_DATA = 1; //排队呼叫
    public static final int PHARMACY = 2;//取药
    public static final int CLINIC_ROOM = 3;//门诊
    public static final int INPATIENT = 4; //住院
    public static final int SURGERY = 5;//手术
    public static final int WARD_AREA = 6;//病区

    public static final int ANY_TYPE = -1;
}
