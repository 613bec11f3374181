/*
 * Serializable call record holding two sets of device details, the calling device and the
 * answering device, plus content, type, state and timestamps. initByRtcCallModel fills the caller
 * side and the session id. It accepts only a local call and reads the ward, room and bed from the
 * local player info held by DataProviderUtil. initAnswerDevice later fills the answer side from a
 * PlayerInfo. The timestamps, state, remark, inpatient number and id are set only through their
 * setters. Fields that were never set stay null, or 0 for the numbers.
 */
package cn.renleno.www.playercomponents.rtc.model;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.io.Serializable;

public class CallServerLog implements Serializable {

    private String id;// 呼叫记录id

    private String sessionId;// 会话id

    private String callDeviceId;// 呼叫主机id

    private String callDeviceName; // 呼叫主机名称

    private String callCode; // 呼叫主机代码

    private String callWardCode; // 呼叫主机病区代码

    private String callRoom;// 呼叫主机病房

    private String callBed;// 呼叫主机床位

    private String answerDeviceId; // 响应主机id

    private String answerDeviceName; // 响应主机名称

    private String answerCode; // 响应主机代码

    private String answerWardCode; // 响应主机病区代码

    private String answerRoom; // 响应主机病房

    private String answerBed; // 响应主机床位

    private String callContent;// 病房呼叫内容

    /**
     * Copied from the call model's getCallType in initByRtcCallModel.
     */
    private int callType;// 呼叫类型

    /**
     * This class defines no constants for the state, and none of its methods set it apart from the
     * setter.
     */
    private int dealState;// 处理状态

    private long startTime; //开始时间

    private long dealTime;//处理时间

    private long endTime;// 结束时间

    /**
     * Read through isCallLog() and written through setCallLog(); the field and accessor names
     * differ only by the "is" prefix. Defaults to false.
     */
    private boolean isCallLog;

    private String remark;// 备注 如 紧急等

    private String inHospitalId; // 住院编号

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

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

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

    // 初始化呼叫主机信息
    public void initByRtcCallModel(RtcCallModel rtcCallModel) {
        // A null model and a model whose isLocalCall() is false are both rejected by throwing
        // IllegalArgumentException. Nothing on this log has been changed at that point.
        if (rtcCallModel == null || !rtcCallModel.isLocalCall()) {
            throw new IllegalArgumentException(" the parameter rtcCallModel should be a local call! ");
        }
        // Ward code, room and bed come from this device's own PlayerInfo rather than from the call
        // model. The other caller fields and the session id come from rtcCallModel.
        PlayerInfo modelLocalDevice = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        sessionId = rtcCallModel.getSessionId();
        callDeviceId = rtcCallModel.getDeviceId();
        callDeviceName = rtcCallModel.getName();
        callCode = rtcCallModel.getCode();
        callWardCode = modelLocalDevice.getWardCode();
        callRoom = modelLocalDevice.getRoom();
        callBed = modelLocalDevice.getBed();
        callType = rtcCallModel.getCallType();
        // Call content is mapped from getCallDesc, the same mapping CallLocalLog uses.
        callContent = rtcCallModel.getCallDesc();
    }


    // 初始化响应主机信息
    public void initAnswerDevice(String sessionId, PlayerInfo responseDeviceInfo) {
        // If either argument is null, the method returns and leaves the answer fields as they
        // were. The sessionId argument serves only as this null guard; the log's own sessionId is
        // not compared or changed.
        if (sessionId == null || responseDeviceInfo == null) {
            return;
        }
        // Copies six details straight from responseDeviceInfo: id, name, code, ward code, room and
        // bed.
        answerDeviceId = responseDeviceInfo.getDeviceId();
        answerDeviceName = responseDeviceInfo.getName();
        answerCode = responseDeviceInfo.getCode();
        answerWardCode = responseDeviceInfo.getWardCode();
        answerRoom = responseDeviceInfo.getRoom();
        answerBed = responseDeviceInfo.getBed();
    }
}
