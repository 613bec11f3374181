/*
 * Serializable local record of one call, built on RtcBaseModel and adding read flag, handling
 * state, timestamps, remark, call content and inpatient number. The IS_READ_* and DEAL_STATE_*
 * constants give the values isRead and dealState are meant to hold. initByRtcCallModel fills a
 * record from a call model, and the plain setters fill in the rest afterwards.
 */
package cn.renleno.www.playercomponents.rtc.model;
import cn.renleno.www.player.services.rtc.model.RtcBaseModel;

import cn.renleno.www.playercomponents.util.BeanUtils;

import java.io.Serializable;

public class CallLocalLog extends RtcBaseModel implements Serializable {

    public static final int IS_READ_NO = 0; //未读
    public static final int IS_READ_YES = 1; //已读

    public static final int DEAL_STATE_UNANSWERED = 0; //待响应
    public static final int DEAL_STATE_ANSWERED = 1; //已接听
    public static final int DEAL_STATE_REFUSED = 2; //拒绝
    public static final int DEAL_STATE_CANCEL = 3; // 取消

    /**
     * Holds IS_READ_NO or IS_READ_YES, and is 0 (unread) until it is set.
     */
    private int isRead;

    private long startTime; //开始时间

    private long dealTime;//处理时间

    /**
     * No check limits this to the DEAL_STATE_* values; the setter and initByRtcCallModel store
     * whatever int they are given.
     */
    private int dealState;//处理状态 0 待响应 1 已接听 2 已拒绝 3 取消

    private long endTime;// 结束时间

    private String remark;// 备注 如 紧急等

    private String callContent;// 病房呼叫内容

    private String inHospitalId;// 住院编号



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

    /**
     * Overrides the RtcBaseModel accessor, so reads and writes go through this class's own
     * callContent field.
     */
    @Override
    public String getCallContent() {
        return callContent;
    }

    @Override
    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }


    /**
     * Runs BeanUtils.fatherToChild first, then sets player, session id and call content from
     * rtcCallModel explicitly, so those values win over the bulk copy. Call content is taken from
     * getCallDesc, and dealState is stored unchecked. A null rtcCallModel is passed straight on to
     * the copy.
     */
    public void initByRtcCallModel(RtcCallModel rtcCallModel, int dealState) {
        BeanUtils.fatherToChild(rtcCallModel, this);
        setPlayer(rtcCallModel.getPlayer());
        setSessionId(rtcCallModel.getSessionId());
        callContent = rtcCallModel.getCallDesc();
        this.dealState = dealState;
    }

}
