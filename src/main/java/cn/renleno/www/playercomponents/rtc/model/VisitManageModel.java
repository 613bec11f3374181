/*
 * Combines a visit's call model with its visit parameters and exposes one flat set of getters over
 * them. The session id and visit name come from the call model, while the bed, device ids and
 * timing come from the parameters. Every getter guards against a missing model and returns null,
 * or 0 for longs, instead of throwing.
 */
package cn.renleno.www.playercomponents.rtc.model;

import cn.renleno.www.playercomponents.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.playercomponents.util.Utils;

/**
 * 探视数据模型
 */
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

    public String getSessionId() {
        return rtcCallModel != null ? rtcCallModel.getSessionId() : null;
    }

    public String getVisitName() {
        return rtcCallModel != null ? rtcCallModel.getCallName() : null;
    }

    public String getBedName() {
        return visitParameterModel != null ? visitParameterModel.getBed() : null;
    }

    public String getVisitBedDeviceId() {
        return visitParameterModel != null ? visitParameterModel.getDeviceId() : null;
    }

    public String getHostDeviceId() {
        return visitParameterModel != null ? visitParameterModel.getHostDeviceId() : null;
    }

    // 根据当前时间算出现在探访了多长时间
    public String getVisitTime() {
        String visitTime = null;
        if (visitParameterModel != null) {
            // The start time is taken as epoch milliseconds, since it is subtracted from
            // System.currentTimeMillis(). For example, a visit that started 90000 ms ago passes
            // 90000 to long2StringTime.
            long visitStartTime = visitParameterModel.getVisitStartTime();
            visitTime = Utils.long2StringTime(System.currentTimeMillis() - visitStartTime);
        }
        return visitTime;
    }

    // 得到探视开始时间
    public long getStartTime() {
        // Returns 0 when there are no parameters, so callers cannot tell a missing model apart
        // from a zero start time.
        return visitParameterModel != null ? visitParameterModel.getVisitStartTime() : 0;
    }

    // 探视的规定时间
    public String getVisitLimitTime() {
        return visitParameterModel != null ? Utils.long2StringTime(visitParameterModel.getVisitLimitTime()) : null;
    }

    // 探视的规定时间
    public long getVisitLimitTimeL() {
        return visitParameterModel != null ? visitParameterModel.getVisitLimitTime() : 0;
    }

    // 设置分机探视的规定时间
    public void setVisitLimitTime(long time) {
        // When there are no parameters, the new limit is dropped silently.
        if (visitParameterModel != null) {
            visitParameterModel.setVisitLimitTime(time);
        }
    }
}
