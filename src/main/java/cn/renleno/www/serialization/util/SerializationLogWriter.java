/*
 * Lazily created process-wide logger that forwards exceptions and messages to the
 * ISerializationLogWriter installed through setILogWriter. Until one is installed, both log
 * methods do nothing. The delegate is static, so setting it on any instance affects every caller.
 */
package cn.renleno.www.serialization.util;

public class SerializationLogWriter {
    private static ISerializationLogWriter iLogWriter = null;
    public static SerializationLogWriter logWriter = null;

    public ISerializationLogWriter getILogWriter() {
        return iLogWriter;
    }

    public void setILogWriter(ISerializationLogWriter logWriter) {
        SerializationLogWriter.iLogWriter = logWriter;
    }

    public static SerializationLogWriter getLogWriter() {
        if (logWriter == null) logWriter = new SerializationLogWriter();
        return logWriter;
    }

    public void log(Exception ex) {
        if (iLogWriter != null)
            iLogWriter.log(ex);
    }

    public void log(String message) {
        if (iLogWriter != null)
            iLogWriter.log(message);
    }
}
