/*
 * Local record of how one call was handled, built on RtcBaseModel. It adds a deal state, a read
 * flag, start, deal and end times, a remark, an inpatient id and its own callContent field.
 * initByRtcCallModel fills the record from an RtcCallModel and stamps the given deal state. The
 * other fields are set afterwards through setters.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.player.utils.BeanUtil;

import java.io.Serializable;

public class CallLocalLog extends RtcBaseModel implements Serializable {

    /**
     * Unset int fields read 0, so a new log counts as unanswered and unread until set.
     */
    public static final int DEAL_STATE_ANSWERED = 1; //已接听
    public static final int DEAL_STATE_UNANSWERED = 0; //未接听(超时)
    public static final int DEAL_STATE_REFUSED = 2; //拒绝
    public static final int DEAL_STATE_CANCEL = 3; //取消

    public static final int IS_READ_YES = 1; //已查看
    public static final int IS_READ_NO = 0; //未查看

    private int dealState; //处理状态，接听/未接听/拒绝
    private int isRead; //是否查看
    private long startTime; //呼叫时间
    private long dealTime; //处理时间
    private long endTime; //结束时间
    private String remark; //备注信息
    private String inHospitalId; //住院号ID
    /**
     * Separate from the base class's private field, and the overrides below use this one. Here
     * getCallContent returns the value untrimmed, unlike RtcBaseModel's getter.
     */
    private String callContent;

    public int getDealState() {
        return dealState;
    }

    public void setDealState(int dealState) {
        this.dealState = dealState;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDealTime() {
        return dealTime;
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInHospitalId() {
        return inHospitalId;
    }

    public void setInHospitalId(String inHospitalId) {
        this.inHospitalId = inHospitalId;
    }

    @Override
    public String getCallContent() {
        return callContent;
    }

    @Override
    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }

    public CallLocalLog(){
    }

    /**
     * BeanUtil copies properties first, then player, sessionId and content are set explicitly. The
     * player is the same PlayerInfo reference as the call model's, so later setDeviceId, setCode
     * or setIp calls on this log also change the call model's player.
     */
    public void initByRtcCallModel( RtcCallModel rtcCallModel,int dealState){
        BeanUtil.fatherToChild(rtcCallModel,this);

        this.setPlayer(rtcCallModel.getPlayer());
        this.setSessionId(rtcCallModel.getSessionId());
        // callDesc goes into this class's callContent, not the base field.
        this.callContent = rtcCallModel.getCallDesc();
        this.dealState = dealState;

    }
}
