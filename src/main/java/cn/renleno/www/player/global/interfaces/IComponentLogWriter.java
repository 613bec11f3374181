/*
 * Declares a log sink that accepts text or an Exception, plus a separate runLog call for text.
 */
package cn.renleno.www.player.global.interfaces;

public interface IComponentLogWriter {
    void log(String logtext);
    void log(Exception ex);
    void runLog(String logtext);
}
