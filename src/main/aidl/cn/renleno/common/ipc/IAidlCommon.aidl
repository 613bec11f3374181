// IAidlCommon.aidl
package cn.renleno.common.ipc;

import android.os.Bundle;

import cn.renleno.common.ipc.IAidlCallback;

// 主控对外开放的通用接口
interface IAidlCommon {
    // 异步请求，结果经 IAidlCallback.response 返回
    void request(String action, in Bundle data);

    // 同步调用，直接返回结果
    Bundle doAction(String action, in Bundle data);

    void addListener(IAidlCallback callback);

    void removeListener(IAidlCallback callback);
}
