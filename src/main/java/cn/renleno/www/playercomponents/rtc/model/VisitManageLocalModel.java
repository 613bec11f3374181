/*
 * A mutable holder with no logic of its own.
 */
package cn.renleno.www.playercomponents.rtc.model;

public class VisitManageLocalModel {
    /**
     * 此bean用于存储探视的名称和探视病床的名称，和探视的呼叫模型
     */
    private String visitName;
    /**
     * Like the other fields, this is null until its setter is called.
     */
    private String hospitalBedName;
    /**
     * The call model is stored by reference, so later changes to that object are visible through
     * this holder.
     */
    private RtcCallModel rtcCallModel;

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public String getHospitalBedName() {
        return hospitalBedName;
    }

    public void setHospitalBedName(String hospitalBedName) {
        this.hospitalBedName = hospitalBedName;
    }

    public RtcCallModel getRtcCallModel() {
        return rtcCallModel;
    }

    public void setRtcCallModel(RtcCallModel rtcCallModel) {
        this.rtcCallModel = rtcCallModel;
    }
}
