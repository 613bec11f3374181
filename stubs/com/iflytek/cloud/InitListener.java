// Replaces com.iflytek.cloud.InitListener (iFlytek MSC speech SDK, not served): tells whether the
// synthesizer is ready (ErrorCode.SUCCESS) or not.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
