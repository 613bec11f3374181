/*
 * Tracks active visit sessions as VisitManageModel entries keyed by room or session id. Adding or
 * removing an entry asks the current ProgramPlayer to refresh its visiting display.
 * setVisitParameterModel creates or updates an entry keyed by the call's session id without
 * notifying the player. Reads return one room's parameters, whether a bed device is in any visit,
 * or all sessions with the most recent start first. All access to the map except
 * getVisitManageModel happens inside obj's lock.
 */
package cn.renleno.www.player.manager.hospital;

import android.text.TextUtils;

import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.VisitManageModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VisitManager {

    private ProgramPlayer programPlayer;
    /**
     * Lock for visitManageModelMap and for the player notifications made while it is held.
     */
    private Object obj = new Object();

    private static VisitManager visitManager;

    public static VisitManager getInstance()
    {
        if (visitManager == null) {
            synchronized (VisitManager.class) {
                if (visitManager == null) {
                    visitManager = new VisitManager();
                }
            }
        }
        return visitManager;
    }

    private VisitManager()
    {

    }

    /**
     * Only one player is notified. Passing null stops the notifications.
     */
    public void onPlayerUpdataVisiting(ProgramPlayer programPlayer)
    {
        this.programPlayer = programPlayer;
    }

    private HashMap<String, VisitManageModel> visitManageModelMap = new HashMap<>();

    public void addVisitManageModel(String roomId, VisitManageModel visitManageModel)
    {
        synchronized (obj) {
            // The first model for a room wins. A duplicate add is ignored and does not notify the
            // player.
            if (visitManageModelMap.containsKey(roomId)) {
                return;
            }
            visitManageModelMap.put(roomId, visitManageModel);
            if (programPlayer != null) {
                programPlayer.updataVisiting();
            }
        }
    }

    public void removeVisitManageModel(String roomId)
    {
        synchronized (obj) {
            // The player is notified only when an entry was actually removed, so removing an
            // unknown room is silent.
            VisitManageModel visitManageModel = visitManageModelMap.get(roomId);
            if (visitManageModel != null) {
                visitManageModelMap.remove(roomId);
                if (programPlayer != null) {
                    programPlayer.updataVisiting();
                }
            }
        }
    }

    public VisitManageModel getVisitManageModel(String roomId)
    {
        return visitManageModelMap.get(roomId);
    }

    public void setVisitParameterModel(RtcCallModel rtcCallModel, VisitParameterModel visitParameterModel)
    {
        synchronized (obj) {
            // Keyed by the call's session id, so getVisitParameterModel finds this entry only when
            // given that same id.
            VisitManageModel visitManageModel = visitManageModelMap.get(rtcCallModel.getSessionId());
            if (visitManageModel == null) {
                // A new entry here does not call updataVisiting. A later addVisitManageModel for
                // the same key is then ignored because the key exists.
                visitManageModel = new VisitManageModel();
                visitManageModel.setVisitParameterModel(visitParameterModel);
                visitManageModel.setRtcCallModel(rtcCallModel);
                visitManageModelMap.put(rtcCallModel.getSessionId(), visitManageModel);
            } else {
                visitManageModel.setVisitParameterModel(visitParameterModel);
            }
        }

    }

    public VisitParameterModel getVisitParameterModel(String roomId)
    {
        synchronized (obj) {
            VisitManageModel visitManageModel = visitManageModelMap.get(roomId);
            if (visitManageModel != null) {
                return visitManageModel.getVisitParameterModel();
            }
            return null;
        }

    }

    /**
     * A null or empty id returns false before taking the lock. Otherwise every session's bed
     * device id is compared in turn.
     */
    public boolean isInVisitCall(String deviceId)
    {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        synchronized (obj) {
            List<VisitManageModel> visitManageModelList = new ArrayList<>(visitManageModelMap.values());
            for (VisitManageModel visitManageModel : visitManageModelList) {
                if (deviceId.equals(visitManageModel.getVisitBedDeviceId())) {
                    return true;
                }
            }
            return false;
        }
    }

    public List<VisitManageModel> getVisitManageModels()
    {
        synchronized (obj) {
            List<VisitManageModel> visitManageModelList = new ArrayList<>(visitManageModelMap.values());
            // Sorted by start time, newest first. Trace: start times 100, 300, 200 come out as
            // 300, 200, 100.
            Collections.sort(visitManageModelList, new Comparator<VisitManageModel>() {
                @Override
                public int compare(VisitManageModel lhs, VisitManageModel rhs)
                {
                    if (lhs.getStartTime() < rhs.getStartTime()) {
                        return 1;
                    } else if (lhs.getStartTime() > rhs.getStartTime()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // A new list each call, so reordering or editing it leaves the map unchanged. The
            // models inside are the same objects the map holds.
            return visitManageModelList;
        }
    }
}
