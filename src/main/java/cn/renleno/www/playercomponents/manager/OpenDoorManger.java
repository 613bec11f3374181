/*
 * Binds over AIDL to the door-opening service of the "cn.renleno.opendoor" package when that
 * package is installed, and sends it an open-door action. init must run first: openDoor and
 * release do nothing while the kit is null, which is the case before init or when the package is
 * absent. Once the kit reports that init is complete, the callback is registered; its response
 * method ignores replies.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

public class OpenDoorManger {

    /**
     * Stays null unless init finds the package installed.
     */
    private AidlServiceKit mAidlServiceKit;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OpenDoorManger() { }

    /**
     * The instance is created when Holder is first loaded, that is, on the first getInstance call.
     */
    public static class Holder {
        private static final OpenDoorManger OPEN_DOOR_MANGER = new OpenDoorManger();
    }

    public static OpenDoorManger getInstance() {
        return Holder.OPEN_DOOR_MANGER;
    }

    private IAidlCallback iOpenDoorCallback = new IAidlCallback.Stub() {
        @Override
        public void response(String action, Bundle data) throws RemoteException {

        }
    };

    /**
     * onInitStateListener is declared lower down, but field initializers run during construction,
     * so it is set before init can be called.
     */
    public void init(Context context) {
        if (PackageUtils.checkAppInstalled(context, "cn.renleno.opendoor")) {
            mAidlServiceKit = new AidlServiceKit();
            mAidlServiceKit.init(context, "cn.renleno.opendoor", "cn.renleno.opendoor.opendoorservice", onInitStateListener);
        }
    }

    /**
     * The listener is removed before the service is unbound; errors in either step are logged.
     */
    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                mAidlServiceKit.removeListener(iOpenDoorCallback);
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    public int openDoor() {
        int state = -1;
        if (mAidlServiceKit != null) {
            try {
                // Failures are logged and not rethrown to the caller.
                mAidlServiceKit.doAction(Action.OPENDOOR_OPEN.toString());
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        return state;
    }

    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            try {
                mAidlServiceKit.addListener(iOpenDoorCallback);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

        }
    };


}
