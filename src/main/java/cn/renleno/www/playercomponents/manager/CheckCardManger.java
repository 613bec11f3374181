/*
 * Bridges a separate card-reading app to in-process listeners over AIDL. init binds to that app's
 * service only when its package is installed; once the connection reports ready, a task delayed by
 * 5 seconds registers the callback and asks the service to start card checking. Card events arrive
 * on the binder callback, are matched by action string and re-posted to the main looper, where
 * each listener gets the matching method. release clears listeners, unregisters, stops the task,
 * unbinds and drops any pending posts, including a start that has not yet run.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.renleno.common.ipc.AidlServiceKit;
import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.IAidlCallback;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.PackageUtils;

import java.util.ArrayList;

public class CheckCardManger {

    /**
     * The holder class gives a lazily created single instance.
     */
    public static final class Holder {
        private static final CheckCardManger CHECK_CARD_MANGER = new CheckCardManger();
    }

    private AidlServiceKit mAidlServiceKit;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on a binder thread, so each branch only hands off to a method that posts to the main
     * looper; actions not listed here are ignored.
     */
    private IAidlCallback iCheckCardCallback = new IAidlCallback.Stub() {
        @Override
        public void response(String action, Bundle data) throws RemoteException {
            if (Action.CARD_READ_4442_SUCCESS.toString().equals(action)) {
                String value = BundleKit.getValue(data, "");
                read4442CardSuccessCallback(value);
            } else if (Action.CARD_READ_SS_SUCCESS.toString().equals(action)) {
                // The SS card bundle is forwarded whole to listeners rather than reduced to a
                // single value.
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


    /**
     * Iterated on the main thread for each card event, in registration order.
     */
    private ArrayList<OnCheckCardSuccessListener> onCheckCardSuccessListeners = new ArrayList<>(1);

    private CheckCardManger() {

    }

    public static CheckCardManger getInstance() {
        return Holder.CHECK_CARD_MANGER;
    }

    /**
     * When the package is absent, mAidlServiceKit stays null, so no events reach listeners and
     * release only clears the handler.
     */
    public void init(Context context) {
        if (PackageUtils.checkAppInstalled(context, "cn.renleno.checkcard")) {
            mAidlServiceKit = new AidlServiceKit();
            mAidlServiceKit.init(context, "cn.renleno.checkcard", "cn.renleno.checkcard.checkcardservice", onInitStateListener);
        }
    }

    /**
     * These steps share one try, so an exception from any of them skips the rest and is logged.
     * The handler is still cleared afterwards, which cancels a start request that has not yet
     * fired.
     */
    public void release(Context context) {
        if (mAidlServiceKit != null) {
            try {
                onCheckCardSuccessListeners.clear();
                mAidlServiceKit.removeListener(iCheckCardCallback);
                mAidlServiceKit.request(Action.CARD_CHECK_TASK_STOP.toString());
                mAidlServiceKit.unBindService(context);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void addOnCheckCardSuccessListener(OnCheckCardSuccessListener onCheckCardSuccessListener) {
        onCheckCardSuccessListeners.add(onCheckCardSuccessListener);
    }

    public void removeOnCheckCardSuccessListener(OnCheckCardSuccessListener onCheckCardSuccessListener) {
        onCheckCardSuccessListeners.remove(onCheckCardSuccessListener);
    }

    /**
     * Waits 5000 ms after the connection is ready before adding the callback and starting the
     * check task; calling release within that time removes the delayed post.
     */
    private AidlServiceKit.OnInitStateListener onInitStateListener = () -> mHandler.postDelayed(() -> {
        try {
            mAidlServiceKit.addListener(iCheckCardCallback);
            mAidlServiceKit.request(Action.CARD_CHECK_TASK_START.toString());
        } catch (RemoteException e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }, 5 * 1000);


    /**
     * Each dispatch method posts to the main looper so that listeners run on the UI thread rather
     * than the binder thread.
     */
    private void read4442CardSuccessCallback(final String cardNo) {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener onCheckCardSuccessListener : onCheckCardSuccessListeners) {
                onCheckCardSuccessListener.read4442CardSuccess(cardNo);
            }
        });
    }


    private void readSSCardSuccessCallback(final Bundle data) {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener onCheckCardSuccessListener : onCheckCardSuccessListeners) {
                onCheckCardSuccessListener.readSSCardSuccess(data);
            }
        });
    }

    private void readM1CardSuccessCallback(final String cardNo) {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener onCheckCardSuccessListener : onCheckCardSuccessListeners) {
                onCheckCardSuccessListener.readM1CardSuccess(cardNo);
            }
        });
    }

    private void cardExitCallback() {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener onCheckCardSuccessListener : onCheckCardSuccessListeners) {
                onCheckCardSuccessListener.cardExit();
            }
        });
    }

    private void deviceOpeningCallback() {
        mHandler.post(() -> {
            for (OnCheckCardSuccessListener onCheckCardSuccessListener : onCheckCardSuccessListeners) {
                onCheckCardSuccessListener.deviceOpening();
            }
        });
    }

    /**
     * Implementers get each card event on the main thread: card removed, device opening, or a
     * successful read of a 4442, SS or M1 card.
     */
    public interface OnCheckCardSuccessListener {
        void cardExit();

        void deviceOpening();

        void read4442CardSuccess(String cardNo);

        void readSSCardSuccess(Bundle data);

        void readM1CardSuccess(String cardNo);
    }

}
