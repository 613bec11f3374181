/*
 * Wraps the GpioTools singleton so callers can address ten board pins by label, from "PB5" to
 * "PH7", instead of the numeric IDs the library takes. initData sets up all ten through
 * playGpioList with a fixed value of 0 or 1. readListSingleGpio and writeGpio translate a label
 * with the same mapping and forward the call. The manager holds no state beyond its lazily created
 * instance.
 */
package cn.renleno.www.playercomponents.util;

import com.welvorix.dpgpiosdk.GpioTools;

/**
 * 管理GPIO
 */
public class GpioManager {
    private static GpioManager gpioManager;

    private GpioManager() {}

    /**
     * Created on first call and reused afterwards, with no locking around the null check.
     */
    public static GpioManager getInstance() {
        if (gpioManager == null) {
            gpioManager = new GpioManager();
        }
        return gpioManager;
    }

    /**
     * 释放资源
     */
    public void relaseListGpio() {
        // Delegates entirely to GpioTools; nothing here records whether the lines were released.
        GpioTools.getIns().relaseListGpio();
    }

    /**
     * 获取数值
     * @param pin  引脚
     * @return  返回数值，未知引脚返回0
     */
    public int readListSingleGpio(String pin) {
        // A label outside the ten cases, including one in another letter case, keeps this 0, so a
        // 0 result cannot tell a low pin from a bad label. A null pin throws NullPointerException
        // from the string switch.
        int state = 0;
        switch (pin) {
            case "PB5" :
                // For example "PB5" reads ID 37, the same ID initData and writeGpio use for that
                // label.
                state = GpioTools.getIns().readListSingleGpio(37);
                break;
            case "PG2" :
                state = GpioTools.getIns().readListSingleGpio(194);
                break;
            case "PG5" :
                state = GpioTools.getIns().readListSingleGpio(197);
                break;
            case "PG6" :
                state = GpioTools.getIns().readListSingleGpio(198);
                break;
            case "PG7" :
                state = GpioTools.getIns().readListSingleGpio(199);
                break;
            case "PG9" :
                state = GpioTools.getIns().readListSingleGpio(201);
                break;
            case "PH6" :
                state = GpioTools.getIns().readListSingleGpio(230);
                break;
            case "PH5" :
                state = GpioTools.getIns().readListSingleGpio(229);
                break;
            case "PH2" :
                state = GpioTools.getIns().readListSingleGpio(226);
                break;
            case "PH7" :
                state = GpioTools.getIns().readListSingleGpio(231);
                break;
        }
        return state;
    }

    public void initData() {
        try {
            // Any exception here or in the calls below is swallowed, so a failure part way leaves
            // the later pins unset without notice.
            GpioTools.getIns();
            // PB5, PG6, PG7, PG9, PH2 and PH7 get 1. PG2, PG5, PH6 and PH5 get 0.
            GpioTools.getIns().playGpioList(37,1);
            GpioTools.getIns().playGpioList(194,0);
            GpioTools.getIns().playGpioList(197,0);
            GpioTools.getIns().playGpioList(198,1);
            GpioTools.getIns().playGpioList(199,1);
            GpioTools.getIns().playGpioList(201,1);
            GpioTools.getIns().playGpioList(230,0);
            GpioTools.getIns().playGpioList(229,0);
            GpioTools.getIns().playGpioList(226,1);
            GpioTools.getIns().playGpioList(231,1);
        } catch (Exception ignore) {

        }
    }

    /**
     * 给引脚赋值
     * @param pin  引脚
     * @param data  数值
     */
    public void writeGpio(String pin, int data) {
        // Unknown labels are ignored silently, and a null pin throws from the switch. data is
        // passed through unchecked, so its valid range is whatever GpioTools accepts.
        switch (pin) {
            case "PB5" :
                GpioTools.getIns().writeListSingleGpio(37, data);
                break;
            case "PG2" :
                GpioTools.getIns().writeListSingleGpio(194, data);
                break;
            case "PG5" :
                GpioTools.getIns().writeListSingleGpio(197, data);
                break;
            case "PG6" :
                GpioTools.getIns().writeListSingleGpio(198, data);
                break;
            case "PG7" :
                GpioTools.getIns().writeListSingleGpio(199, data);
                break;
            case "PG9" :
                GpioTools.getIns().writeListSingleGpio(201, data);
                break;
            case "PH6" :
                GpioTools.getIns().writeListSingleGpio(230, data);
                break;
            case "PH5" :
                GpioTools.getIns().writeListSingleGpio(229, data);
                break;
            case "PH2" :
                GpioTools.getIns().writeListSingleGpio(226, data);
                break;
            case "PH7" :
                GpioTools.getIns().writeListSingleGpio(231, data);
                break;
        }
    }
}
