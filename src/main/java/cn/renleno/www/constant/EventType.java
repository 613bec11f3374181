/*
 * String tags for window input events: click and fling, plus up and down.
 */
package cn.renleno.www.constant;

/**
 * 事件类型
 */
public class EventType {

    /*
    窗口事件
    点击，手势
    * */

    public static final String CLICK = "click";
    public static final String FLING = "fling";

    public static final String UP = "up";
    public static final String DOWN = "down";



}
