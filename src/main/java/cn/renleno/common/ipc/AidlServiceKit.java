/*
 * Connects to a remote IAidlCommon by binding to a service through an intent built from a package
 * name and action. init starts the bind; the connection callback then stores the interface, links
 * a death recipient and reports initComplete. When the remote process dies, the recipient unlinks
 * itself and calls init again with the saved arguments. Calls made before connection or after the
 * binder dies are skipped, and doAction then returns an empty Bundle.
 */
package cn.renleno.common.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AidlServiceKit {
    private static final String TAG = AidlServiceKit.class.getSimpleName();
    private String mPackageName;
    private String mAction;
    private Context mContext;
    private OnInitStateListener onInitStateListener;
    private IAidlCommon mIAidlCommon;
    /**
     * Set once bindService has been called and again in onServiceConnected. unBindService does
     * nothing until it is true.
     */
    private boolean isBinder;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Fires once the bind completes, and again after a rebind started from binderDied.
            isBinder = true;
            mIAidlCommon = IAidlCommon.Stub.asInterface(service);
            try {
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (onInitStateListener != null) {
                onInitStateListener.initComplete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied ");
            if (mIAidlCommon == null) {
                return;
            }
            mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            init(mContext, mPackageName, mAction, onInitStateListener);
        }
    };

    public void init(Context context, String packageName, String action) {
        init(context, packageName, action, null);
    }

    public void init(Context context, String packageName, String action, OnInitStateListener listener) {
        mContext = context;
        mPackageName = packageName;
        mAction = action;
        onInitStateListener = listener;
        Intent intent = new Intent();
        // Setting the package limits resolution of the action to services in that one app.
        intent.setPackage(packageName);
        intent.setAction(action);
        // BIND_AUTO_CREATE creates the remote service if it is not running. The connection
        // callback arrives later, so mIAidlCommon is still null when init returns, and calls made
        // right away are skipped.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBinder = true;
    }

    public void unBindService(Context context) throws Exception {
        // After unbinding, the saved state is cleared, so the forwarding methods become no-ops
        // until init runs again.
        if (isBinder) {
            context.unbindService(serviceConnection);
            mIAidlCommon = null;
            mContext = null;
            mPackageName = null;
            mAction = null;
            onInitStateListener = null;
            isBinder = false;
        }
    }

    public void addListener(IAidlCallback iAidlCallback) throws RemoteException {
        if (null != mIAidlCommon && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.addListener(iAidlCallback);
        }
    }

    public void removeListener(IAidlCallback iAidlCallback) throws RemoteException {
        if (null != mIAidlCommon && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.removeListener(iAidlCallback);
        }
    }

    public void request(String action) throws RemoteException {
        request(action, null);
    }

    public void request(String action, Bundle bundle) throws RemoteException {
        if (null != mIAidlCommon && mIAidlCommon.asBinder().isBinderAlive()) {
            mIAidlCommon.request(action, bundle != null ? bundle : new Bundle());
        }
    }

    public Bundle doAction(String action) throws RemoteException {
        return doAction(action, null);
    }

    public Bundle doAction(String action, Bundle bundle) throws RemoteException {
        if (null != mIAidlCommon && mIAidlCommon.asBinder().isBinderAlive()) {
            // A null bundle is sent as an empty one. Without a live connection an empty Bundle is
            // returned rather than throwing.
            return mIAidlCommon.doAction(action, bundle != null ? bundle : new Bundle());
        }
        return new Bundle();
    }

    public interface OnInitStateListener {
        void initComplete();
    }
}
