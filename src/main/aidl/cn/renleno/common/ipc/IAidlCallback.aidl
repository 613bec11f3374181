// IAidlCallback.aidl
package cn.renleno.common.ipc;

import android.os.Bundle;

// 主控向已注册的监听方推送消息
interface IAidlCallback {
    void response(String action, in Bundle data);
}
