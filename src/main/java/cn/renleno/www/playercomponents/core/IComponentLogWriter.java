/*
 * Log sink for exceptions, plain messages and separate run-log messages.
 */
package cn.renleno.www.playercomponents.core;

/**
 * 功能描述：日志回调
 */

public interface IComponentLogWriter {
    void log(Exception ex);
    void log(String log);
    void runLog(String log);
}
