/*
 * Flat, serializable server-side record of one call. It holds the caller terminal's id, name,
 * code, ward, room and bed, and the same fields for the answering terminal. It also holds outcome,
 * timestamps, remark, inpatient id, content, call type and a call-log flag. The record is filled
 * in two steps. initByRtcCallModel fills the caller side from a local call plus this device's
 * stored PlayerInfo, and initAnswerDevice fills the answer side from a PlayerInfo. Neither init
 * method touches id, the times, dealState, remark, inHospitalId or isCallLog; setters set those.
 */
package cn.renleno.www.player.services.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;

import java.io.Serializable;

public class CallServerLog implements Serializable {

    private String id;//id
    private String sessionId;//本流程唯一标识
    private String callDeviceId;//呼叫终端ID
    private String callDeviceName;//呼叫终端名称
    private String callCode; //呼叫终端编码
    private String callWardCode; //呼叫终端病区编码
    private String callRoom; //呼叫终端病室
    private String callBed; //呼叫终端床号
    private String answerDeviceId; //应答终端ID
    private String answerDeviceName; //应答终端名称
    private String answerCode; //应答终端编码
    private String answerWardCode; //应答终端病区编码
    private String answerRoom; //应答终端病室
    private String answerBed; //应答终端床号
    private int dealState; //处理结果
    private long startTime; //呼叫日志-呼叫时间 ；呼叫记录-内存-callTime
    private long dealTime; //应答日期
    private long endTime; //挂断日期
    private String remark; //备注信息
    private String inHospitalId; //住院号ID
    private String callContent;
    /**
     * Defaults to 0 here, whereas RtcBaseModel starts its callType at -1.
     */
    private int callType;
    /**
     * The setter is named setCallLog and the getter isCallLog; neither init method changes it, so
     * it stays false unless set.
     */
    private boolean isCallLog;

    public void setCallLog(boolean callLog) {
        isCallLog = callLog;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallDeviceId() {
        return callDeviceId;
    }

    public void setCallDeviceId(String callDeviceId) {
        this.callDeviceId = callDeviceId;
    }

    public String getCallDeviceName() {
        return callDeviceName;
    }

    public void setCallDeviceName(String callDeviceName) {
        this.callDeviceName = callDeviceName;
    }

    public String getCallCode() {
        return callCode;
    }

    public void setCallCode(String callCode) {
        this.callCode = callCode;
    }

    public String getCallWardCode() {
        return callWardCode;
    }

    public void setCallWardCode(String callWardCode) {
        this.callWardCode = callWardCode;
    }

    public String getCallRoom() {
        return callRoom;
    }

    public void setCallRoom(String callRoom) {
        this.callRoom = callRoom;
    }

    public String getCallBed() {
        return callBed;
    }

    public void setCallBed(String callBed) {
        this.callBed = callBed;
    }

    public String getAnswerDeviceId() {
        return answerDeviceId;
    }

    public void setAnswerDeviceId(String answerDeviceId) {
        this.answerDeviceId = answerDeviceId;
    }

    public String getAnswerDeviceName() {
        return answerDeviceName;
    }

    public void setAnswerDeviceName(String answerDeviceName) {
        this.answerDeviceName = answerDeviceName;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getAnswerWardCode() {
        return answerWardCode;
    }

    public void setAnswerWardCode(String answerWardCode) {
        this.answerWardCode = answerWardCode;
    }

    public String getAnswerRoom() {
        return answerRoom;
    }

    public void setAnswerRoom(String answerRoom) {
        this.answerRoom = answerRoom;
    }

    public String getAnswerBed() {
        return answerBed;
    }

    public void setAnswerBed(String answerBed) {
        this.answerBed = answerBed;
    }

    public String getCallContent() {
        return callContent;
    }

    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }

    public int getCallType(){ return this.callType; }

    public void setCallType( int callType){ this.callType = callType;}

    public int getDealState() {
        return dealState;
    }

    public void setDealState(int dealState) {
        this.dealState = dealState;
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

    public boolean isCallLog() {
        return isCallLog;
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

    public CallServerLog(){
        super();
    }

    /**
     * Precondition: the model must be non-null and isLocalCall() must be true, otherwise
     * IllegalArgumentException. Any field values set before that check are left as they were.
     */
    public void initByRtcCallModel( RtcCallModel rtcCallModel){
        if(rtcCallModel == null || !rtcCallModel.isLocalCall()){
            throw new IllegalArgumentException(" the parameter rtcCallModel should be a local call! ");
        }
        // If DataProvider returns null here, the ward, room and bed reads below throw
        // NullPointerException.
        PlayerInfo localData = DataProvider.getInstance().getLocalPlayerInfo();

        this.sessionId = rtcCallModel.getSessionId();
        // Id, name and code come through the model's player and are null when it has no player.
        this.callDeviceId = rtcCallModel.getDeviceId();
        this.callDeviceName = rtcCallModel.getName();
        this.callCode = rtcCallModel.getCode();
        // Ward code, room and bed come from this device's stored info, not from the model's
        // player.
        this.callWardCode = localData.getWardCode();
        this.callRoom = localData.getRoom();
        this.callBed = localData.getBed();
        // Becomes -1 if the model's call type was never set.
        this.callType = rtcCallModel.getCallType();
        this.callContent = rtcCallModel.getCallDesc();
    }

    /**
     * Returns without change when either argument is null. The id is only checked for null and is
     * not stored; answerDeviceId comes from answerPlayer.
     */
    public void initAnswerDevice( String id, PlayerInfo answerPlayer) {
        if(id== null || answerPlayer == null)
            return;

        this.answerDeviceId = answerPlayer.getDeviceId();
        this.answerDeviceName = answerPlayer.getName();
        this.answerCode = answerPlayer.getCode();
        this.answerWardCode = answerPlayer.getWardCode();
        this.answerRoom = answerPlayer.getRoom();
        this.answerBed =  answerPlayer.getBed();
    }



}
