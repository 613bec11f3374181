/*
 * Connects to a separate QR code app through its content provider and relays QR responses to
 * in-process listeners. init does nothing unless that package is installed; when the provider kit
 * reports ready, the callback is registered at once. Callbacks carrying PUBLISH_QRCODE_INFO are
 * unparcelled and posted to the main looper for every listener. isValidQrcode asks the provider
 * synchronously and returns its boolean, while analyzeQrcodeInfo only sends a request and returns
 * nothing.
 */
package cn.renleno.www.playercomponents.manager;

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
import cn.renleno.www.playercomponents.util.PackageUtils;

import java.util.ArrayList;

public class CheckQrcodeManger {

    private static final String TAG = CheckQrcodeManger.class.getSimpleName();

    public static final class Holder {
        private static final CheckQrcodeManger CHECK_QRCODE_MANGER = new CheckQrcodeManger();
    }

    private AidlProviderKit mAidlProviderKit;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores other actions, a null bundle and a bundle without a value parcelable.
     */
    private IAidlCallback iAidlCallback = new IAidlCallback.Stub() {
        @Override
        public void response(String action, Bundle data) throws RemoteException {
            if (Action.PUBLISH_QRCODE_INFO.toString().equals(action)) {
                if (data != null) {
                    // The app's class loader must be set before getParcelable, otherwise the
                    // Bundle cannot find QrcodeResponse when unparcelling it.
                    data.setClassLoader(getClass().getClassLoader());
                    QrcodeResponse qrcodeResponse = data.getParcelable("value");
                    if (qrcodeResponse != null) {
                        analyzeQrcodeResponseCallback(qrcodeResponse);
                    }
                }
            }
        }
    };

    private ArrayList<OnAnalyzeQrcodeResponseListener> onAnalyzeQrcodeResponseListeners = new ArrayList<>(1);

    private CheckQrcodeManger() {

    }

    public static CheckQrcodeManger getInstance() {
        return Holder.CHECK_QRCODE_MANGER;
    }

    public void init(Context context) {
        if (PackageUtils.checkAppInstalled(context, "cn.renleno.check.qrcode")) {
            mAidlProviderKit = new AidlProviderKit();
            mAidlProviderKit.init(context, "content://cn.renleno.check.qrcode.providers.QrcodeProvider", onInitStateListener);
        }
    }

    /**
     * A static check against the same package name that init uses, usable without calling init.
     */
    public static boolean checkAppInstalled(Context context) {
        return PackageUtils.checkAppInstalled(context, "cn.renleno.check.qrcode");
    }

    /**
     * Listeners stay registered and mAidlProviderKit keeps its reference; a RemoteException from
     * removeListener skips releasing the kit.
     */
    public void release() {
        try {
            if (mAidlProviderKit != null) {
                mAidlProviderKit.removeListener(iAidlCallback);
                mAidlProviderKit.release();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addOnAnalyzeQrcodeResponseListener(OnAnalyzeQrcodeResponseListener onAnalyzeQrcodeResponseListener) {
        onAnalyzeQrcodeResponseListeners.add(onAnalyzeQrcodeResponseListener);
    }

    public void removeOnAnalyzeQrcodeResponseListener(OnAnalyzeQrcodeResponseListener onAnalyzeQrcodeResponseListener) {
        onAnalyzeQrcodeResponseListeners.remove(onAnalyzeQrcodeResponseListener);
    }

    /**
     * Registers the callback as soon as the provider is ready; no start request is sent here.
     */
    private AidlProviderKit.OnInitStateListener onInitStateListener = new AidlProviderKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            try {
                mAidlProviderKit.addListener(iAidlCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Hands off from the binder thread to the main looper so that listeners run on the UI thread.
     */
    private void analyzeQrcodeResponseCallback(final QrcodeResponse qrcodeResponse) {
        mHandler.post(() -> {
            for (OnAnalyzeQrcodeResponseListener onAnalyzeQrcodeResponseListener : onAnalyzeQrcodeResponseListeners) {
                onAnalyzeQrcodeResponseListener.analyzeQrcodeResponse(qrcodeResponse);
            }
        });
    }

    /**
     * 获取二维码是否有效
     */
    public boolean isValidQrcode(String qrCodeResult) {
        // Returns false before a successful init or when the call throws; otherwise the result is
        // read from the reply with false as the fallback argument.
        if (mAidlProviderKit != null) {
            try {
                Bundle bundle = mAidlProviderKit.doAction(Action.IS_VALID_QRCODE.toString(), BundleKit.setValue(qrCodeResult));
                return BundleKit.getValue(bundle, false);
            } catch (Exception e) {
                Log.e(TAG, "isValidQrcode Exception e " + e);
            }
        }
        return false;
    }

    /**
     * Fire-and-forget: failures are only logged and nothing is returned, and the call is skipped
     * when the provider kit was never created.
     */
    public void analyzeQrcodeInfo(QrcodeModel qrcodeModel) {
        if (mAidlProviderKit != null) {
            try {
                mAidlProviderKit.request(Action.ANALYZE_QRCODE_INFO.toString(), BundleKit.setValue(qrcodeModel));
            } catch (Exception e) {
                Log.e(TAG, "getQrcodeInfo Exception e " + e);
            }
        }
    }

    /**
     * Called on the main thread with each response the provider publishes.
     */
    public interface OnAnalyzeQrcodeResponseListener {
        void analyzeQrcodeResponse(QrcodeResponse qrcodeResponse);
    }

}
