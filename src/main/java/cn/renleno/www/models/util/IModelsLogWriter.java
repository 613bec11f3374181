/*
 * Callback that receives the exceptions forwarded by ModelsLogWriter.log.
 */
package cn.renleno.www.models.util;

public interface IModelsLogWriter {
    void log(Exception e);
}
