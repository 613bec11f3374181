/*
 * Combines a call model with visit parameters to answer questions about one visit. Call details
 * (session id, caller name) come from RtcCallModel. Bed, device, host and timing details come from
 * VisitParameterModel. Each getter checks its own source for null and returns null, or 0 for
 * longs, when that source is missing, so either part can be set independently.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.DateUtil;

public class VisitManageModel {

    private RtcCallModel rtcCallModel;
    private VisitParameterModel visitParameterModel;

    public RtcCallModel getRtcCallModel() {
        return rtcCallModel;
    }

    public void setRtcCallModel(RtcCallModel rtcCallModel) {
        this.rtcCallModel = rtcCallModel;
    }

    public VisitParameterModel getVisitParameterModel() {
        return visitParameterModel;
    }

    public void setVisitParameterModel(VisitParameterModel visitParameterModel) {
        this.visitParameterModel = visitParameterModel;
    }

    /**
     * Returns null until a call model has been set.
     */
    public String getSessionId() {
        if (null != rtcCallModel) {
            return rtcCallModel.getSessionId();
        }
        return null;
    }

    public String getVisitName() {
        if (null != rtcCallModel) {
            return rtcCallModel.getCallName();
        }
        return null;
    }

    /**
     * Bed, device and host getters read only the visit parameters and return null when they are
     * unset.
     */
    public String getBedName() {
        if (null != visitParameterModel) {
            return visitParameterModel.getBed();
        }
        return null;
    }

    public String getVisitBedDeviceId() {
        if (null != visitParameterModel) {
            return visitParameterModel.getDeviceId();
        }
        return null;
    }

    public String getHostDeviceId() {
        if (null != visitParameterModel) {
            return visitParameterModel.getHostDeviceId();
        }
        return null;
    }

    /**
     * Elapsed visit time is the current time minus the recorded start, formatted by DateUtil. A
     * start 60000 ms ago formats 60000.
     */
    public String getVisitTime() {
        if (null != visitParameterModel) {
            long startTime = visitParameterModel.getVisitStartTime();
            return DateUtil.long2StringTime(System.currentTimeMillis() - startTime);
        }
        return null;
    }

    /**
     * Returns 0 when no visit parameters are set, so 0 cannot be told apart from a real start time
     * of 0.
     */
    public long getStartTime() {
        if (null != visitParameterModel) {
            return visitParameterModel.getVisitStartTime();
        }
        return 0;
    }

    /**
     * Formats the stored limit duration itself, not the time remaining. getVisitLimitTimeL returns
     * the raw value.
     */
    public String getVisitLimitTime() {
        if (null != visitParameterModel) {
            return DateUtil.long2StringTime(visitParameterModel.getVisitLimitTime());
        }
        return null;
    }

    public long getVisitLimitTimeL() {
        if (null != visitParameterModel) {
            return visitParameterModel.getVisitLimitTime();
        }
        return 0L;
    }

    /**
     * Ignored silently when no visit parameters are set. The stored limit is then lost.
     */
    public void setVisitLimitTime(long limitTime) {
        if (null != visitParameterModel) {
            visitParameterModel.setVisitLimitTime(limitTime);
        }
    }

}
