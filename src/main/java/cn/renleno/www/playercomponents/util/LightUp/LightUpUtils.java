/*
 * Keeps one shared queue of active calls and turns it into a single lamp state: red, green or
 * rest. The rule-filtered add and cancel methods decide whether a call concerns this device, and
 * the queue drops duplicates by session id. After each change the whole queue is rescanned, so one
 * red-class call keeps the lamp red until it leaves. When the queue empties, the rest lamp command
 * is sent instead. The SOS entry points skip the rule filter but share the same queue, so their
 * calls also count in later rescans.
 */
package cn.renleno.www.playercomponents.util.LightUp;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.Vector;

/**
 * 灯的各种开关工具类
 */

public class LightUpUtils {
    /**
     * Lazily created singleton; getInstance takes the class lock on every call, not only the
     * first.
     */
    private static LightUpUtils lightUpUtils;

    /**
     * Calls currently asking for light, at most one per session id; filled by the add methods and
     * drained by the cancel methods.
     */
    private Vector<RtcCallModel> lightUpQueue;

    private LightUpUtils() {
        lightUpQueue = new Vector<RtcCallModel>();
    }

    public static LightUpUtils getInstance() {
        synchronized (LightUpUtils.class) {
            if (lightUpUtils == null) {
                lightUpUtils = new LightUpUtils();
            }
        }
        return lightUpUtils;
    }

    /**
     * Filters by this device's rule before queuing; an empty or null rule, or a rule that matches
     * no branch, queues nothing.
     */
    public synchronized void addLightUpData(Context context, RtcCallModel rtcCallModel,
                                            String rule) {
        if (!TextUtils.isEmpty(rule)) {
            if ("WM_7".equals(rule) && PlayerCode.isRtcTerminal(rtcCallModel.getCode())) {
                // The local PlayerInfo is looked up by this device's id; if no record exists the
                // call is ignored.
                PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil
                        .getInstance().getDataProvider().getDeviceId());
                if (playerInfo != null) {
                    // Passes when the rule itself counts as a host terminal, or when the caller's
                    // player is in the same room as this device.
                    if (PlayerCode.isRtcHostTerminal(rule) || playerInfo.isSameRoom(rtcCallModel.getPlayer())) {
                        addQueue(context, rtcCallModel);
                    }
                }
            } else if ("WM_7".equals(rule)) {
                // Under rule WM_7, any call code not accepted by isRtcTerminal is queued with no
                // room check.
                addQueue(context, rtcCallModel);
            } else if (PlayerCode.isRtcBedTerminal(rule)) {
                // 床头终端只处理同一房间的床头或房间终端
                if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode()) || PlayerCode.isRtcRoomTerminal(rtcCallModel.getCode())) {
                    PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil
                            .getInstance().getDataProvider().getDeviceId());
                    if (playerInfo != null && playerInfo.isSameRoom(rtcCallModel.getPlayer())) {
                        addQueue(context, rtcCallModel);
                    }
                }
            }
        }
    }

    /**
     * Relies on callers holding the instance lock taken by the synchronized add methods. A call
     * whose session id is already queued returns early and leaves the lamp unchanged.
     */
    public void addQueue(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    return;
                }
            }
            lightUpQueue.add(rtcCallModel);
            // Rescans the whole queue, not just the new call, so adding a green-class call while a
            // red one is queued keeps the lamp red.
            lightUpRule(context);
        }
    }

    /**
     * Mirrors addLightUpData with the same rule branches, ending in cancelQueue instead of
     * addQueue.
     */
    public synchronized void cancelLightUpData(Context context, RtcCallModel rtcCallModel, String rule) {
        if (!TextUtils.isEmpty(rule)) {
            // Unlike the add path, this branch tests the call code with isRtcBedTerminal rather
            // than isRtcTerminal; other codes fall through to the plain WM_7 branch below.
            if ("WM_7".equals(rule) && PlayerCode.isRtcBedTerminal(rtcCallModel.getCode())) {
                PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil
                        .getInstance().getDataProvider().getDeviceId());
                if (playerInfo != null) {
                    if (PlayerCode.isRtcHostTerminal(rule) || playerInfo.isSameRoom(rtcCallModel.getPlayer())) {
                        cancelQueue(context, rtcCallModel);
                    }
                }
            } else if ("WM_7".equals(rule)) {
                cancelQueue(context, rtcCallModel);
            } else if (PlayerCode.isRtcBedTerminal(rule)) {
                // 床头终端只处理同一房间的床头或房间终端
                if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode()) || PlayerCode.isRtcRoomTerminal(rtcCallModel.getCode())) {
                    PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil
                            .getInstance().getDataProvider().getDeviceId());
                    if (playerInfo != null && playerInfo.isSameRoom(rtcCallModel.getPlayer())) {
                        cancelQueue(context, rtcCallModel);
                    }
                }
            }
        }
    }

    public void cancelQueue(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    // Vector.remove(Object) matches by equals on the passed model, while the test
                    // above compares session ids.
                    lightUpQueue.remove(rtcCallModel);
                }
            }
        }
        // Runs even when nothing matched, so a cancel for an unknown session still resends the
        // lamp state.
        if (lightUpQueue != null) {
            if (lightUpQueue.size() == 0) {
                Utils.initAmplify(context, "wm_restlamp");
            } else {
                lightUpRule(context);
            }
        }
    }

    /**
     * Red wins over green, and a single qualifying call anywhere in the queue is enough. Example:
     * a queue with call types 1 and 4 gives red; types 1 and 5 give green.
     */
    public void lightUpRule(Context context) {
        boolean isLightUpRed = false;

        // The loop does not stop at the first match; isLightUpRed only ever moves from false to
        // true.
        for (RtcCallModel rtcCallModel : lightUpQueue) {
            // 队列中有这些呼叫类型时亮红灯，否则亮绿灯
            if (rtcCallModel.getCallType() == 0 || rtcCallModel.getCallType() == 3
                    || rtcCallModel.getCallType() == 2 || rtcCallModel.getCallType() == 4
                    || rtcCallModel.getCallType() == 8) {
                isLightUpRed = true;
            }
        }

        if (isLightUpRed) {
            Utils.initAmplify(context, "wm_red_lighting");
        } else {
            Utils.initAmplify(context, "wm_green_lighting");
        }
    }

    /**
     * Queues without any rule or room check. Only types 3 and 4 switch the lamp to red here; other
     * types are queued silently, yet they still count when a later cancel rescans the queue.
     */
    public synchronized void addSosLightUpData(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    return;
                }
            }

            lightUpQueue.add(rtcCallModel);

            if (rtcCallModel.getCallType() == 3 || rtcCallModel.getCallType() == 4) {
                Utils.initAmplify(context, "wm_red_lighting");
            }
        }
    }

    /**
     * Same removal and lamp logic as cancelQueue, but run under the instance lock.
     */
    public synchronized void cancelSosLightUpData(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    lightUpQueue.remove(rtcCallModel);
                }
            }
        }

        if (lightUpQueue != null) {
            if (lightUpQueue.size() == 0) {
                Utils.initAmplify(context, "wm_restlamp");
            } else {
                lightUpRule(context);
            }
        }
    }
}
