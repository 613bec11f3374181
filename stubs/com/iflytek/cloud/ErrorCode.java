// Replaces com.iflytek.cloud.ErrorCode (iFlytek MSC speech SDK, not served): result codes.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
    /** The speech engine could not be initialised or is not ready. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21002;
    /** The engine reported an error while speaking or synthesizing. */
    public static final int ERROR_ENGINE_CALL_FAIL = 21003;
}
