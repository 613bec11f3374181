package cn.renleno.www.serialization.util;

/**
 * Receives what SerializationLogWriter.log is given once it is registered as its sink.
 */
public interface ISerializationLogWriter {
    void log(Exception ex);

    void log(String message);
}
