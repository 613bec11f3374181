/*
 * Connects over an AIDL service to a separate card-checking app, if that app is installed, and
 * relays its card events to registered listeners on the main thread. init binds the service, and
 * once binding completes, a delayed step registers the callback and asks the service to start its
 * check task. Each incoming response is matched by its action string and reposted to the main
 * handler, where every listener is called in order. release reverses this: it drops the listeners,
 * unregisters the callback, stops the task, unbinds and cancels anything still queued on the
 * handler.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.PackageUtil;

import java.util.ArrayList;

public class CheckCardManger {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AidlServiceKit mAidlServiceKit;

    private CheckCardManger() {

    }

    /**
     * Lazy singleton: the Holder class, and with it the instance, is initialised on the first call
     * here.
     */
    public static CheckCardManger getInstance() {
        return CheckCardManger.Holder.CHECK_CARD_MANGER;
    }

    public static class Holder {
        private static final CheckCardManger CHECK_CARD_MANGER = new CheckCardManger();
    }

    public void init(Context context) {
        // When the card app is absent, the kit stays null, so release skips all IPC and no
        // callbacks ever arrive.
        if (!PackageUtil.checkAppInstalled(context, "cn.renleno.checkcard"))
            return;
        mAidlServiceKit = new AidlServiceKit();
        mAidlServiceKit.init(context, "cn.renleno.checkcard", "cn.renleno.checkcard.checkcardservice", onInitStateListener);
    }

    public void release(Context context) {
        if (mAidlServiceKit != null) {
            // All IPC steps share one try block. If an early step throws, the later ones are
            // skipped and the exception is only logged.
            try {
                onCheckCardSuccessListeners.clear();
                mAidlServiceKit.removeListener(iCheckCardCallback);
                mAidlServiceKit.request(Action.CARD_CHECK_TASK_STOP.toString());
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        // Clearing every pending message also cancels the 5-second start step if binding finished
        // but the delay has not yet run. It also drops listener dispatches that are still queued.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The remote service invokes this through Binder, so it runs off the main thread. Actions
     * other than the five checked here are ignored.
     */
    private IAidlCallback iCheckCardCallback = new IAidlCallback.Stub() {

        @Override
        public void response(String action, Bundle data) throws RemoteException {
            if (Action.CARD_READ_4442_SUCCESS.toString().equals(action)) {
                String value = BundleKit.getValue(data, "");
                read4442CardSuccessCallback(value);
            } else if (Action.CARD_READ_SS_SUCCESS.toString().equals(action)) {
                readSSCardSuccessCallback(data);
            } else if (Action.CARD_READ_M1_SUCCESS.toString().equals(action)) {
                String value = BundleKit.getValue(data, "");
                readM1CardSuccessCallback(value);
            } else if (Action.CARD_READ_CARD_NONE.toString().equals(action)) {
                cardExitCallback();
            } else if (Action.CARD_DEVICE_OPENING.toString().equals(action)) {
                deviceOpeningCallback();
            }
        }
    };

    public interface OnCheckCardSuccessListener {
        void read4442CardSuccess(String value);

        void readSSCardSuccess(Bundle data);

        void readM1CardSuccess(String value);

        void cardExit();

        void deviceOpening();
    }

    /**
     * The same listener can be added twice and would then be called twice per event, while remove
     * drops only its first occurrence.
     */
    private ArrayList<OnCheckCardSuccessListener> onCheckCardSuccessListeners = new ArrayList<>(1);

    public void addOnCheckCardSuccessListener(OnCheckCardSuccessListener listener) {
        onCheckCardSuccessListeners.add(listener);
    }

    public void removeOnCheckCardSuccessListener(OnCheckCardSuccessListener listener) {
        onCheckCardSuccessListeners.remove(listener);
    }

    private void read4442CardSuccessCallback(String value) {
        // The lambda captures the value, so listeners receive it on the main thread after the
        // binder call has already returned.
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener listener : onCheckCardSuccessListeners) {
                listener.read4442CardSuccess(value);
            }
        });
    }

    private void readSSCardSuccessCallback(Bundle data) {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener listener : onCheckCardSuccessListeners) {
                listener.readSSCardSuccess(data);
            }
        });
    }

    private void readM1CardSuccessCallback(String value) {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener listener : onCheckCardSuccessListeners) {
                listener.readM1CardSuccess(value);
            }
        });
    }

    private void cardExitCallback() {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener listener : onCheckCardSuccessListeners) {
                listener.cardExit();
            }
        });
    }

    private void deviceOpeningCallback() {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener listener : onCheckCardSuccessListeners) {
                listener.deviceOpening();
            }
        });
    }

    private AidlServiceKit.OnInitStateListener onInitStateListener = new AidlServiceKit.OnInitStateListener() {
        @Override
        public void initComplete() {
            // Registration and the start request wait 5000 ms after binding completes. A
            // RemoteException from either is logged and the step is not retried.
            mHandler.postDelayed(() -> {
                try {
                    mAidlServiceKit.addListener(iCheckCardCallback);
                    mAidlServiceKit.request(Action.CARD_CHECK_TASK_START.toString());
                } catch (RemoteException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }, 5000);
        }

    };
}
