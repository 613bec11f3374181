/*
 * Talks to a separate QR-code checking app through a content-provider AIDL kit, if that app is
 * installed. init connects to the provider URI and, once connected, registers a callback.
 * Published QR responses arriving through that callback are unpacked and handed to listeners on
 * the main thread. isValidQrcode makes a synchronous call and returns the provider's answer, while
 * analyzeQrcodeInfo only sends a request and returns nothing. Both methods, and release, do
 * nothing when init skipped the connection.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import cn.renleno.common.ipc.AidlProviderKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.bean.QrcodeModel;
import cn.renleno.common.ipc.bean.QrcodeResponse;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.player.utils.PackageUtil;

import java.util.ArrayList;

public class CheckQrcodeManger {
    private static final String TAG = CheckQrcodeManger.class.getSimpleName();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AidlProviderKit mAidlProviderKit;

    private CheckQrcodeManger(){}

    public static CheckQrcodeManger getInstance(){
        return CheckQrcodeManger.Holder.CHECK_QRCODE_MANGER;
    }

    public static class Holder {
        private static final CheckQrcodeManger CHECK_QRCODE_MANGER = new CheckQrcodeManger();
    }

    public void init(Context context) {
        if(!PackageUtil.checkAppInstalled(context, "cn.renleno.check.qrcode"))
            return;
        mAidlProviderKit = new AidlProviderKit();
        mAidlProviderKit.init(context, "content://cn.renleno.check.qrcode.providers.QrcodeProvider", onInitStateListener);
    }

    /**
     * Static and independent of init, so callers can test for the QR app before any connection
     * exists.
     */
    public static boolean checkAppInstalled(Context context) {
        return PackageUtil.checkAppInstalled(context, "cn.renleno.check.qrcode");
    }

    public void release() {
        try {
            // A RemoteException while unregistering skips the kit's release and is only printed.
            if (mAidlProviderKit != null) {
                mAidlProviderKit.removeListener(iAidlCallback);
                mAidlProviderKit.release();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private IAidlCallback iAidlCallback = new IAidlCallback.Stub() {

        @Override
        public void response(String action, Bundle data) throws RemoteException {
            if (Action.PUBLISH_QRCODE_INFO.toString().equals(action)) {
                if(data != null){
                    // QrcodeResponse is a custom Parcelable. The bundle needs a class loader that
                    // can see it before getParcelable can unmarshal the value.
                    data.setClassLoader(this.getClass().getClassLoader());
                    // A null bundle, a missing value or any other action leads to no listener
                    // call.
                    QrcodeResponse qrcodeResponse = data.getParcelable("value");
                    if(qrcodeResponse != null)
                        analyzeQrcodeResponseCallback(qrcodeResponse);
                }
            }
        }
    };

    public interface OnAnalyzeQrcodeResponseListener {
        void analyzeQrcodeResponse(QrcodeResponse qrcodeResponse);
    }

    private ArrayList<OnAnalyzeQrcodeResponseListener> onAnalyzeQrcodeResponseListeners = new ArrayList<>(1);

    public void addOnAnalyzeQrcodeResponseListener(OnAnalyzeQrcodeResponseListener listeners) {
        onAnalyzeQrcodeResponseListeners.add(listeners);
    }

    public void removeOnAnalyzeQrcodeResponseListener(OnAnalyzeQrcodeResponseListener listeners) {
        onAnalyzeQrcodeResponseListeners.remove(listeners);
    }

    private void analyzeQrcodeResponseCallback(QrcodeResponse qrcodeResponse) {
        // Moves from the calling thread to the main thread. Every listener receives the same
        // response object, in registration order.
        mHandler.post(() -> {
            for (OnAnalyzeQrcodeResponseListener listener : onAnalyzeQrcodeResponseListeners) {
                listener.analyzeQrcodeResponse(qrcodeResponse);
            }
        });
    }

    /**
     * Returns false when not connected or when the call throws. Otherwise it returns whatever
     * boolean BundleKit reads from the provider's reply.
     */
    public boolean isValidQrcode(String qrcodeString) {
        if(mAidlProviderKit != null) {
            try {
                Bundle data = mAidlProviderKit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue(qrcodeString));
                boolean isValid = BundleKit.getValue(data, false);
                return isValid;
            } catch (Exception e) {
                Log.e(TAG, "isValidQrcode Exception e " + e);
            }
            return false;
        }
        return false;
    }

    public void analyzeQrcodeInfo(QrcodeModel qrcodeModel) {
        if(mAidlProviderKit != null) {
            try {
                // Sends the request without waiting for a result. Failures are logged and not
                // reported to the caller.
                mAidlProviderKit.request(Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeModel));
            } catch (Exception e) {
                Log.e(TAG, "getQrcodeInfo Exception e " + e);
            }
        }
    }

    private AidlProviderKit.OnInitStateListener onInitStateListener = new AidlProviderKit.OnInitStateListener() {

        @Override
        public void initComplete() {
            // Unlike the card manager, the callback is registered as soon as the connection
            // completes, with no delay.
            try {
                mAidlProviderKit.addListener(iAidlCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };
}
