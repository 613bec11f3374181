/*
 * Serves an AIDL interface in which subclasses handle request and doAction, while this base class
 * keeps callback registration and a static publishMsg that pushes an action and a Bundle to every
 * registered client.
 */
package cn.renleno.common.ipc.base;

import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.IAidlCommon;

public abstract class BaseAidlCommonImpl extends IAidlCommon.Stub {
    /**
     * Static, so callbacks added through any instance and the static publishMsg all share this one
     * list.
     */
    protected static RemoteCallbackList<IAidlCallback> mRemoteCallbackList = new RemoteCallbackList<>();
    public BaseAidlCommonImpl() {

    }
    @Override
    public abstract void request(String action, Bundle data) throws RemoteException;

    @Override
    public abstract Bundle doAction(String action, Bundle data) throws RemoteException;

    @Override
    public void addListener(IAidlCallback callback) throws RemoteException {
        mRemoteCallbackList.register(callback);
    }

    @Override
    public void removeListener(IAidlCallback callback) throws RemoteException {
        mRemoteCallbackList.unregister(callback);
    }

    public static void publishMsg(String action, Bundle data) {
        // beginBroadcast snapshots the registered callbacks and returns their count. The
        // finishBroadcast in the finally block must follow it, because RemoteCallbackList allows
        // only one broadcast at a time.
        int count = mRemoteCallbackList.beginBroadcast();
        // the first failing callback ends the broadcast
        try {
            for (int i = 0; i < count; i++) {
                mRemoteCallbackList.getBroadcastItem(i).response(action, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            mRemoteCallbackList.finishBroadcast();
        }
    }
}
