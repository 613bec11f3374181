/*
 * Forwards exceptions to an IModelsLogWriter held in a static field. getLogWriter creates the
 * shared instance on first use. setILogWriter writes that static field, so every instance sees the
 * same writer, and log does nothing until one is set.
 */
package cn.renleno.www.models.util;

/**
 * M层log输出
 *
 */
public class ModelsLogWriter {

    private static IModelsLogWriter iLogWriter = null;

    public static ModelsLogWriter logWriter = null;

    public IModelsLogWriter getILogWriter() {
        return iLogWriter;
    }

    public void setILogWriter(IModelsLogWriter iLogWriter) {
        ModelsLogWriter.iLogWriter = iLogWriter;
    }


    public static ModelsLogWriter getLogWriter() {
        if (logWriter == null) {
            logWriter = new ModelsLogWriter();
        }
        return logWriter;
    }

    public void log(Exception e) {
        if (null != iLogWriter) {
            iLogWriter.log(e);
        }
    }

}
