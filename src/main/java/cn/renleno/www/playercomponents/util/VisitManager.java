/*
 * Tracks ongoing visits by session id in one map, guarded by a private lock object. It tells the
 * registered ProgramPlayer to refresh its visit display when an entry is added or removed.
 * Parameter updates can create an entry without that refresh. Readers get either a single entry or
 * a fresh list copied from the map, such as the newest-first list or a scan for a bed's device id.
 */
package cn.renleno.www.playercomponents.util;

import android.text.TextUtils;

import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.VisitManageModel;
import cn.renleno.www.playercomponents.rtc.parametermodel.VisitParameterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 关爱的管理类
 */

public class VisitManager {
    /**
     * Created on the first getInstance call, using double-checked locking on the class.
     */
    private static VisitManager visitManager;

    //存储关爱的键值对(map、key:sessionId,value:VisitManageModel)
    private HashMap<String, VisitManageModel> visitManageModelMap;
    /**
     * Guards visitManageModelMap in every method except getVisitManageModel.
     */
    private Object obj = new Object();

    /**
     * Stays null until onPlayerUpdataVisiting is called; until then changes are stored, but no
     * player is refreshed.
     */
    private ProgramPlayer programPlayer;

    private VisitManager() {
        visitManageModelMap = new HashMap<>();
    }

    public static VisitManager getInstance() {
        if (visitManager == null) {
            synchronized (VisitManager.class) {
                if (visitManager == null) {
                    visitManager = new VisitManager();
                }
            }
        }
        return visitManager;
    }

    /**
     * 传入的program播放器，用来调用刷新播放器关爱模块。
     */
    public void onPlayerUpdataVisiting(ProgramPlayer programPlayer) {
        this.programPlayer = programPlayer;
    }

    /**
     * 添加关爱到管理中，并刷新播放器。
     */
    public void addVisitManageModel(String sessionId, VisitManageModel visitManageModel) {
        synchronized (obj) {
            // An existing session id keeps its old model; the new one is dropped and no refresh
            // happens.
            if (!visitManageModelMap.containsKey(sessionId)) {
                visitManageModelMap.put(sessionId, visitManageModel);
                if (programPlayer != null) {
                    programPlayer.updataVisiting();
                }
            }
        }
    }

    /**
     * 从管理类中移除关爱，并刷新播放器。
     */
    public void removeVisitManageModel(String sessionId) {
        synchronized (obj) {
            VisitManageModel visitManageModel = visitManageModelMap.get(sessionId);
            // An unknown session id is a no-op, so the player is refreshed only when something was
            // actually removed.
            if (visitManageModel != null) {
                visitManageModelMap.remove(sessionId);
                if (programPlayer != null) {
                    programPlayer.updataVisiting();
                }
            }
        }
    }

    /**
     * 通过键值对中sessionId获取VisitManageModel对象。
     */
    public VisitManageModel getVisitManageModel(String sessionId) {
        // Reads the map without taking obj.
        return visitManageModelMap.get(sessionId);
    }

    /**
     * 向VisitManageModel中设置VisitParameterModel类，不存在时新建。
     */
    public void setVisitParameterModel(RtcCallModel rtcCallModel, VisitParameterModel visitParameterModel) {
        synchronized (obj) {
            VisitManageModel visitManageModel = visitManageModelMap.get(rtcCallModel.getSessionId());
            // A new entry created here does not call updataVisiting, and a later
            // addVisitManageModel with the same session id is ignored because the key already
            // exists.
            if (visitManageModel == null) {
                visitManageModel = new VisitManageModel();
                visitManageModel.setVisitParameterModel(visitParameterModel);
                visitManageModel.setRtcCallModel(rtcCallModel);
                visitManageModelMap.put(rtcCallModel.getSessionId(), visitManageModel);
            } else {
                visitManageModel.setVisitParameterModel(visitParameterModel);
            }
        }
    }

    /**
     * 通过传入的sessionId获取VisitParameterModel类。
     */
    public VisitParameterModel getVisitParameterModel(String sessionId) {
        synchronized (obj) {
            VisitParameterModel visitParameterModel = null;
            VisitManageModel visitManageModel = visitManageModelMap.get(sessionId);
            if (visitManageModel != null) {
                visitParameterModel = visitManageModel.getVisitParameterModel();
            }
            return visitParameterModel;
        }
    }

    /**
     * 查询该床位是否已经存在关爱
     */
    public boolean isInVisitCall(String deviceId) {
        // An empty or null deviceId returns false without locking; otherwise the first entry whose
        // bed device id equals it ends the scan.
        boolean isInVisitCall = false;
        if (!TextUtils.isEmpty(deviceId)) {
            synchronized (obj) {
                // Scans a copy of the values taken under the lock.
                List<VisitManageModel> list = new ArrayList<VisitManageModel>(visitManageModelMap.values());
                Iterator<VisitManageModel> iterator = list.iterator();

                while (iterator.hasNext()) {
                    VisitManageModel visitManageModel = iterator.next();
                    if (deviceId.equals(visitManageModel.getVisitBedDeviceId())) {
                        isInVisitCall = true;
                        break;
                    }
                }
            }
        }

        return isInVisitCall;
    }

    /**
     * 获取本地所有关爱的集合，按开始时间倒序
     */
    public List<VisitManageModel> getVisitManageModels() {
        synchronized (obj) {
            List<VisitManageModel> list = new ArrayList<VisitManageModel>(visitManageModelMap.values());
            Collections.sort(list, new Comparator<VisitManageModel>() {
                @Override
                public int compare(VisitManageModel m1, VisitManageModel m2) {
                    // The larger start time sorts first, so start times 100, 300, 200 come back as
                    // 300, 200, 100. Ties return 0 and keep the map's iteration order.
                    return m1.getStartTime() < m2.getStartTime() ? 1 : (m1.getStartTime() > m2.getStartTime() ? -1 : 0);
                }
            });
            // The returned list is a new ArrayList, so callers may reorder or clear it without
            // touching the map; the models themselves are shared.
            return list;
        }
    }
}
