/*
 * Lazily created singleton that passes exceptions to the ISerialportLogWriter installed with
 * setILogWriter and drops them while none is set. The delegate lives in a static field shared by
 * all instances, and only the exception form of logging is forwarded here.
 */
package cn.renleno.www.serialprot.util;

public class SerialportLogWriter {
    private static ISerialportLogWriter iLogWriter = null;
    public static SerialportLogWriter logWriter = null;

    public ISerialportLogWriter getILogWriter() {
        return iLogWriter;
    }

    public void setILogWriter(ISerialportLogWriter logWriter) {
        SerialportLogWriter.iLogWriter = logWriter;
    }

    public static SerialportLogWriter getLogWriter() {
        if (logWriter == null) logWriter = new SerialportLogWriter();
        return logWriter;
    }

    public void log(Exception ex) {
        if (iLogWriter != null)
            iLogWriter.log(ex);
    }
}
