package cn.renleno.www.playercomponents.util;

/***
 * 闸机执行的接口
 */

public interface IGateBrake {
    /**
     * Implementations supply both actions; neither reports success back to the caller.
     */
    void open();//打开闸门
    void close();//关闭闸门
}
