/*
 * Callback contract for serial port logging, taking either an exception or a text message.
 */
package cn.renleno.www.serialprot.util;

public interface ISerialportLogWriter {
    void log(Exception ex);

    void log(String message);
}
