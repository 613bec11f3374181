/*
 * String tags for window layout kinds: hbox, vbox, absolute, time, timesequence, schedule and
 * interaction, each equal to its lowercase field name.
 */
package cn.renleno.www.constant;

/**
 * 布局类型
 */
public class LayoutType {

    // 窗口
    public static final String HBOX = "hbox";
    public static final String VBOX = "vbox";
    public static final String ABSOLUTE = "absolute";
    public static final String TIME = "time"; //平时计划
    public static final String TIMESEQUENCE = "timesequence";
    public static final String SCHEDULE = "schedule";
    public static final String INTERACTION = "interaction";
}
