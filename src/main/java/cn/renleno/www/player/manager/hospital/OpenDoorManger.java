/*
 * Connects over AIDL to the separate "cn.renleno.opendoor" app and sends it the open-door action.
 * init binds only when that package is installed. Once binding completes it registers a callback,
 * and release removes the callback and unbinds. A lazy holder class supplies the single instance.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.PackageUtil;

public class OpenDoorManger {
    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OpenDoorManger() {
    }
    /**
     * The JVM initializes the holder class on its first use, so the instance is built once and
     * only when getInstance is first called.
     */
    public static class Holder{
        private static final OpenDoorManger OPEN_DOOR_MANGER = new OpenDoorManger();
    }
    public static OpenDoorManger getInstance(){
        return Holder.OPEN_DOOR_MANGER;
    }

    public void init(Context context){
        boolean installed = PackageUtil.checkAppInstalled(context, "cn.renleno.opendoor");
        // If the app is absent, mAidlServiceKit stays null, and both openDoor and release then do
        // nothing.
        if (!installed)return;

        mAidlServiceKit = new AidlServiceKit();
        mAidlServiceKit.init(context, "cn.renleno.opendoor", "cn.renleno.opendoor.opendoorservice", onInitStateListener);
    }

    public void release(Context context) {
        try {
            if (null != mAidlServiceKit) {
                mAidlServiceKit.removeListener(iOpenDoorCallback);
                mAidlServiceKit.unBindService(context);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Its response accepts every action and bundle and does nothing with them.
     */
    private IAidlCallback iOpenDoorCallback = new IAidlCallback.Stub() {
        @Override
        public void response(final String action, final Bundle data) throws RemoteException {
        }
    };

    /**
     * Runs when the binding is ready, so addListener is never called before the service connection
     * exists.
     */
    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            try {
                mAidlServiceKit.addListener(iOpenDoorCallback);
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    };

    /**
     * ret is never reassigned, so this returns -1 whether or not the action was sent; a failure is
     * only written to the player log.
     */
    public int openDoor() {

        int ret = -1;
        if (null != mAidlServiceKit) {
            try {
                mAidlServiceKit.doAction(Action.OPENDOOR_OPEN.toString());
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        return ret;
    }
}
