/*
 * Connects to a remote IAidlCommon by querying a content provider and taking a binder from the
 * cursor's extras, instead of binding a service. init saves its arguments so the death recipient
 * can repeat the same query when the remote process dies. Calls are forwarded only while the
 * binder is alive and otherwise do nothing; doAction then returns an empty Bundle. release unlinks
 * the recipient and clears all state, after which every call is a no-op until init runs again.
 */
package cn.renleno.common.ipc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * aidl internally
 * contentProvider for inter-process communication
 */

public class AidlProviderKit {
    private static final String TAG = AidlProviderKit.class.getSimpleName();
    private String mUriString;
    private Context mContext;
    private OnInitStateListener onInitStateListener;
    private IAidlCommon mIAidlCommon;

    /**
     * Runs on a binder thread when the remote side dies. It unlinks itself and reconnects with the
     * saved context, URI and listener, so initComplete fires again if the new query succeeds.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied ");
            if (mIAidlCommon == null) {
                return;
            }
            mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            init(mContext, mUriString, onInitStateListener);
        }
    };

    public void init(Context context, String uriString) {
        init(context, uriString, null);
    }

    public void init(Context context, String uriString, OnInitStateListener listener) {
        mContext = context;
        mUriString = uriString;
        onInitStateListener = listener;
        try {
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse(uriString), null, null, null, null);
            if (cursor != null) {
                Bundle bundle = cursor.getExtras();
                if (bundle != null) {
                    // The binder must be stored under the key "value". If the cursor, extras or
                    // binder is missing, mIAidlCommon keeps its previous value and the listener is
                    // not called.
                    IBinder iBinder = bundle.getBinder("value");
                    if (null != iBinder) {
                        mIAidlCommon = IAidlCommon.Stub.asInterface(iBinder);
                        try {
                            iBinder.linkToDeath(mDeathRecipient, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        if (onInitStateListener != null) {
                            onInitStateListener.initComplete();
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Query failures are only logged, and the listener is not called.
            Log.e(TAG, "init Exception " + e);
        }
    }

    public void release() {
        try {
            if (mIAidlCommon != null) {
                mIAidlCommon.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
        } catch (Exception e) {
        }

        mUriString = null;
        onInitStateListener = null;
        mIAidlCommon = null;
        mContext = null;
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
            // A null bundle is replaced with an empty one before the remote call.
            mIAidlCommon.request(action, bundle != null ? bundle : new Bundle());
        }
    }

    public Bundle doAction(String action) throws RemoteException {
        return doAction(action, null);
    }

    public Bundle doAction(String action, Bundle bundle) throws RemoteException {
        if (null != mIAidlCommon && mIAidlCommon.asBinder().isBinderAlive()) {
            return mIAidlCommon.doAction(action, bundle != null ? bundle : new Bundle());
        }
        // Returned when there is no live connection, so this branch never yields null.
        return new Bundle();
    }

    public interface OnInitStateListener {
        void initComplete();
    }
}
