/*
 * Answers string-keyed requests from other processes through the shared AIDL base class and wraps
 * each answer in a Bundle via BundleKit. One lazily built instance is reached through getInstance.
 * For most actions, doAction reads local player data, the configuration manager or a helper. For
 * the speech action it hands a parcelled CallModel to the main thread, which queues it on the
 * text-to-speech queue under a per-process key. An unmatched action, missing player info or thrown
 * exception ends in an empty Bundle.
 */
package cn.renleno.www.player.providers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.base.BaseAidlCommonImpl;
import cn.renleno.common.ipc.bean.CallModel;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;
import cn.renleno.www.player.utils.tts.TTSQueueListener;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class IAidlCommonImpl extends BaseAidlCommonImpl {
    private static final String TAG = IAidlCommonImpl.class.getSimpleName();

    /**
     * A random part is added so the queue listener and queued calls below sit under a key no other
     * process shares, and the key changes on every process start.
     */
    private static final String UNIQUE_KEY = IAidlCommonImpl.class.getSimpleName() + UUID.randomUUID();

    private IAidlCommonImpl() {
    }

    /**
     * Holder idiom: the instance is built when Holder is first loaded, which the JVM does once and
     * thread-safely on the first getInstance call.
     */
    private static final class Holder {
        private static final IAidlCommonImpl I_AIDL_COMMON = new IAidlCommonImpl();
    }

    public static IAidlCommonImpl getInstance() {
        return Holder.I_AIDL_COMMON;
    }

    /**
     * Bound to the main looper, so queue work posted from binder threads runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Left empty, so one-way requests have no effect and only doAction produces answers.
     */
    @Override
    public void request(String action, Bundle bundle) throws RemoteException {
    }

    /**
     * Copies the session id and description from an RTC call and marks the result active when
     * enQueue is true, giving the same CallModel type that TTS_ADD_AND_SPEAK reads from its
     * bundle.
     */
    public CallModel buildCallModel(RtcCallModel rtcCallModel, boolean enQueue) {
        CallModel call = new CallModel();
        call.setSessionId(rtcCallModel.getSessionId());
        call.setCallDescribe(rtcCallModel.getCallDesc());
        call.setActive(enQueue);
        return call;
    }

    @Override
    public Bundle doAction(String action, Bundle bundle) throws RemoteException {
        try {
            if (Action.GET_WARD_CODE.toString().equals(action)) {
                PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                if (null != playerInfo) {
                    // Only the first comma-separated code is returned, e.g. "W01,W02" gives "W01";
                    // a null or empty code gives an empty string.
                    String wardCode = !TextUtils.isEmpty(playerInfo.getWardCode()) ? playerInfo.getWardCode().split(",")[0] : "";
                    return BundleKit.setValue(wardCode);
                }
            } else if (Action.GET_WARD_NAME.toString().equals(action)) {
                PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                if (null != playerInfo) {
                    return BundleKit.setValue(playerInfo.getWard());
                }
            } else if (Action.GET_WORK_DIRECTORY.toString().equals(action)) {
                ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                return BundleKit.setValue(configurationManager.getWorkDirectory());
            } else if (Action.GET_DEVICE_ID.toString().equals(action)) {
                return BundleKit.setValue(DataProvider.getInstance().getDeviceId());
            } else if (Action.GET_WEB_DATA_PAGE_URL.toString().equals(action)) {
                return BundleKit.setValue(DataProvider.getInstance().getWebUrl());
            } else if (Action.GET_DEAL_INPATIENT_NAME.toString().equals(action)) {
                // The name to reformat is read from the incoming bundle, with an empty string as
                // the default.
                return BundleKit.setValue(YhdjHelper.dealInpatientName(BundleKit.getValue(bundle, "")));
            } else if (Action.GET_TERMINAL_PASSWORD.toString().equals(action)) {
                ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                return BundleKit.setValue(config.getPassword());
            } else if (Action.TTS_ADD_AND_SPEAK.toString().equals(action)) {
                AtomicBoolean result = new AtomicBoolean(false);
                if (bundle != null) {
                    // Needed before reading the parcelable, because the bundle arrives from
                    // another process and its default class loader cannot resolve CallModel.
                    bundle.setClassLoader(getClass().getClassLoader());
                    CallModel callModel = bundle.getParcelable("value");
                    // The returned answer is taken from this value: true when a CallModel was
                    // found under the key "value".
                    result.set(callModel != null);
                    mHandler.post(() -> {
                        // A fresh listener is registered under UNIQUE_KEY on every call before
                        // anything is added to the queue.
                        QueueCallUtilFactory.getInstance().setOnQueueListener(UNIQUE_KEY, new TTSQueueListener());
                        if (callModel != null) {
                            CallContent<CallModel> call = new CallContent<>();
                            // The spoken text is the call description, and the model itself rides
                            // along as the payload.
                            call.setContent(callModel.getCallDescribe());
                            call.setObj(callModel);
                            CallData<CallContent<CallModel>> callData = new CallData<>(call, true, true);
                            QueueCallUtilFactory.getInstance().addAndStartSpeak(UNIQUE_KEY, callData, 1);
                            result.set(true);
                        } else {
                            result.set(false);
                        }
                    });
                    return BundleKit.setValue(result.get());
                } else {
                    return BundleKit.setValue(false);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so callers get the empty Bundle below rather than an
            // exception.
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Reached for unknown actions, for a null PlayerInfo on the ward actions, or after a
        // logged exception.
        return new Bundle();
    }

}
