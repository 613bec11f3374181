package cn.renleno.www.player.global.interfaces;

/**
 * Writes a pair of strings, a description and its data.
 */
public interface ILogWindow {
    /**
     * 打印日志
     * @param depiction 日志描述
     * @param data 数据内容
     */
    void log(String depiction,String data);
}
