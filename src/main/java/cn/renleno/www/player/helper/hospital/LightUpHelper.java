/*
 * Keeps a queue of active calls, keyed by session id, and drives the ward lamp from it through
 * YhdjHelper.initAmplify. The add and cancel entry points filter each call by the caller's play
 * code and by the local device's room, which comes from PlayerInfoDbHelper and DataProvider. They
 * then pass the call to addQueue or cancelQueue; the SOS pair skips that filtering. Most queue
 * changes re-evaluate the lamp: red while any queued call has a red-lamp call type, green
 * otherwise, and the rest lamp once the queue empties. All state lives in the one shared instance
 * returned by getInstance.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import java.util.Vector;

public class LightUpHelper {
    /**
     * Created lazily; getInstance locks on the class so that concurrent first calls still create
     * only one instance.
     */
    private static LightUpHelper lightUpHelper;
    /**
     * Holds at most one call per session id, because every add path checks for an existing session
     * id first. The synchronized public methods lock this single instance, and addQueue,
     * cancelQueue and lightUpRule run under that lock only when reached through them.
     */
    private Vector<RtcCallModel> lightUpQueue = new Vector<>();

    private LightUpHelper() {
    }

    public static LightUpHelper getInstance() {
        synchronized (LightUpHelper.class) {
            if (lightUpHelper == null) {
                lightUpHelper = new LightUpHelper();
            }
        }
        return lightUpHelper;
    }


    /**
     * 通呼灯亮数据
     *
     * @param context
     * @param rtcCallModel
     * @param playCode
     */
    public synchronized void addLightUpData(Context context, RtcCallModel rtcCallModel, String playCode) {
        // An empty or null play code queues nothing. With "6-107" and an RTC terminal call, the
        // local device record is needed. With "6-107" and any other call, the call is queued
        // unconditionally. A bed-terminal caller only queues bed or room calls from its own room.
        if (TextUtils.isEmpty(playCode)) {
            return;
        }
        // If the local device record is missing, none of the else-if branches run, so the call is
        // dropped rather than queued.
        if ("6-107".equals(playCode) && PlayerCode.isRtcTerminal(rtcCallModel.getCode())) {
            PlayerInfo local = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
            if (local != null) {
                // Unless playCode itself counts as a host terminal, the call must come from the
                // same room as this device to light the lamp.
                if (PlayerCode.isRtcHostTerminal(playCode) == false) {
                    if (local.isSameRoom(rtcCallModel.getPlayer()) == false) {
                        return;
                    }
                }
                addQueue(context, rtcCallModel);
                return;
            }
        } else if ("6-107".equals(playCode)) {
            addQueue(context, rtcCallModel);
            return;
        } else if (PlayerCode.isRtcBedTerminal(playCode)) {
            // Calls from other terminal kinds are ignored on bed terminals.
            if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode()) || PlayerCode.isRtcRoomTerminal(rtcCallModel.getCode())) {
                PlayerInfo local = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                if (local != null && local.isSameRoom(rtcCallModel.getPlayer())) {
                    addQueue(context, rtcCallModel);
                    return;
                }
            }
        }
    }

    /**
     * Ignores a call whose session id is already queued, so repeated notifications for one call do
     * not stack; otherwise appends it and recomputes the lamp colour.
     */
    public void addQueue(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    return;
                }
            }
            lightUpQueue.add(rtcCallModel);
            lightUpRule(context);
        }
    }

    /**
     * 通呼取消灯亮数据
     *
     * @param context
     * @param rtcCallModel
     * @param playCode
     */
    public synchronized void cancelLightUpData(Context context, RtcCallModel rtcCallModel, String playCode) {
        // Mirrors addLightUpData, except that the first branch requires the call's own code to be
        // a bed terminal. Any other call under "6-107" falls to the next branch and is cancelled
        // without a room check.
        if (!TextUtils.isEmpty(playCode)) {
            if ("6-107".equals(playCode) && PlayerCode.isRtcBedTerminal(rtcCallModel.getCode())) {
                PlayerInfo local = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                if (local != null) {
                    if (PlayerCode.isRtcHostTerminal(playCode) == false) {
                        if (local.isSameRoom(rtcCallModel.getPlayer()) == false) {
                            return;
                        }
                    }
                    cancelQueue(context, rtcCallModel);
                    return;
                }
            } else if ("6-107".equals(playCode)) {
                cancelQueue(context, rtcCallModel);
                return;
            } else if (PlayerCode.isRtcBedTerminal(playCode)) {
                if (PlayerCode.isRtcBedTerminal(rtcCallModel.getCode()) || PlayerCode.isRtcRoomTerminal(rtcCallModel.getCode())) {
                    PlayerInfo local = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                    if (local != null && local.isSameRoom(rtcCallModel.getPlayer())) {
                        cancelQueue(context, rtcCallModel);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the call with the matching session id. Then it shows the rest lamp if nothing
     * remains, or recomputes red or green from what is left; for example, if the remaining calls
     * all have non-red types, the lamp turns green.
     */
    public void cancelQueue(Context context, RtcCallModel rtcCallModel) {
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    lightUpQueue.remove(rtcCallModel);
                }
            }
        }
        if (lightUpQueue != null) {
            if (lightUpQueue.size() == 0) {
                YhdjHelper.initAmplify(context, "wm_restlamp");
            } else {
                lightUpRule(context);
            }
        }
    }


    /**
     * 灯亮策略
     */
    public void lightUpRule(Context context) {
        // Red wins: a single queued call of type 0, 2, 3, 4 or 8 is enough. Example: types 1 and 5
        // queued give green; adding a type 3 call makes it red.
        boolean isLightUpRed = false;
        for (RtcCallModel rtcCallModel1 : lightUpQueue) {
            if (rtcCallModel1.getCallType() == 0 || rtcCallModel1.getCallType() == 3
                    || rtcCallModel1.getCallType() == 2 || rtcCallModel1.getCallType() == 4
                    || rtcCallModel1.getCallType() == 8) {
                isLightUpRed = true;
            }
        }
        if (isLightUpRed) {
            YhdjHelper.initAmplify(context, "wm_red_lighting");
        } else {
            YhdjHelper.initAmplify(context, "wm_green_lighting");
        }
    }


    /**
     * 院警救助灯亮数据
     *
     * @param rtcCallModel
     */
    public synchronized void addSosLightUpData(Context context, RtcCallModel rtcCallModel) {
        // Uses the same session-id de-duplication as addQueue, but with no room filtering. Only
        // call types 3 and 4 switch the lamp to red here; other types are queued without changing
        // the lamp until a later recompute.
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    return;
                }
            }
            lightUpQueue.add(rtcCallModel);
            if (rtcCallModel.getCallType() == 3 || rtcCallModel.getCallType() == 4) {
                YhdjHelper.initAmplify(context, "wm_red_lighting");
            }
        }
    }

    /**
     * 院警救助取消灯亮数据
     *
     * @param context
     * @param rtcCallModel
     */
    public synchronized void cancelSosLightUpData(Context context, RtcCallModel rtcCallModel) {
        // Removes the call by session id, then shows the rest lamp when the queue is empty or
        // recomputes the colour from the remaining calls.
        if (lightUpQueue != null) {
            for (int i = 0; i < lightUpQueue.size(); i++) {
                if (lightUpQueue.get(i).getSessionId().equals(rtcCallModel.getSessionId())) {
                    lightUpQueue.remove(rtcCallModel);
                }
            }
            if (lightUpQueue.size() == 0) {
                YhdjHelper.initAmplify(context, "wm_restlamp");
            } else {
                lightUpRule(context);
            }
        }
    }
}
