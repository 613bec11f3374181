/*
 * Builds and sends the hospital intercom messages for nursing, backup, custom, SOS and countdown
 * calls, and formats patient labels for display. Each call method creates an RtcCallModel from the
 * local player info and wraps it in a UdpSessionDescription of type call, cancel or answered. It
 * queues that through UdpChannelClient to a device list from PlayerInfoDbHelper, updates the
 * on-screen buttons and lights, and records the call in the call server log. Nursing and backup
 * toggle between launch and hang-up from the shared CallState and keep their session ids in
 * EvaluatorHelper fields. The other calls rely on the caller to pass the same id to the matching
 * cancel method.
 */
package cn.renleno.www.player.helper.hospital;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.model.hospital.CountdownModel;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.parametermodel.CountdownParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.ParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.SosParameterModel;
import cn.renleno.www.player.utils.StringUtil;

import java.util.List;
import java.util.UUID;

import org.bradarex.apprtc.CallState;

/**
 * 院护对讲专属业务工具类
 */
public class YhdjHelper {

    public static final String WM_LOUDSPEAKER_MODE = "wm_loudspeaker_mode"; // 扬声器模式
    public static final String WM_HEADSET_MODE = "wm_headset_mode"; // 听筒模式
    public static final String WM_AMPLIFY = "amplify"; // 放大
    public static final String WM_RED_LIGHTING = "wm_red_lighting"; // 红灯
    public static final String WM_GREEN_LIGHTING = "wm_green_lighting"; // 绿灯
    public static final String WM_RESTLAMP = "wm_restlamp";
    public static final String WM_SOS_TWINKLE = "wm_sos_twinkle"; // sos闪烁
    public static final String WM_STOP_TWINKLE = "wm_stop_twinkle"; // 停止闪烁
    public static final String WM_DELAY_DARK_SCREEN = "delay_dark_screen"; // 延时全暗

    public static final String POLYPHONECONSTANT = "&#";

    // 床位、房间、年龄名称处理用的常量
    private static final String CHUANG = "床";
    private static final String FANG = "房";
    private static final String SHI = "室";
    private static final String JIAN = "间";
    private static final String SHOUSHU = "手术";
    private static final String AGE = "岁";
    /**
     * 隐藏住院患者名字
     */
    public static String dealInpatientName(String patientName) {
        // Null and empty names are returned unchanged rather than passed to
        // SystemConfigUtil.hidePartName.
        if (TextUtils.isEmpty(patientName)) {
            return patientName;
        } else {
            return SystemConfigUtil.hidePartName(patientName);
        }
    }

    /**
     * 处理患者床位号，未包含“床”“手术”“室”“间”时拼接“床”字，否则直接展示
     */
    public static String dealBedName(String bedName) {
        // Appends 床 only when the text has none of 床, 手术, 室 or 间: "12" becomes "12床", "手术2" and
        // "3室" stay as they are, and null or empty becomes an empty string.
        if(!TextUtils.isEmpty(bedName) && !bedName.contains(CHUANG)
                && !bedName.contains(SHOUSHU)
                && !bedName.contains(SHI)
                && !bedName.contains(JIAN)){
            return bedName + CHUANG;
        }else{
            if(!TextUtils.isEmpty(bedName)){
                return bedName;
            }else{
                return "";
            }
        }
    }

    /**
     * 处理患者的房间
     */
    public static String dealRoomName(String roomName) {
        // Same rule as dealBedName, but it checks for 房 instead of 床 and appends 房: "301" becomes
        // "301房", "301房" is unchanged, and null or empty gives an empty string.
        if(!TextUtils.isEmpty(roomName) && !roomName.contains(FANG)
                && !roomName.contains(SHOUSHU)
                && !roomName.contains(SHI)
                && !roomName.contains(JIAN)){
            return roomName + FANG;
        }else{
            if(!TextUtils.isEmpty(roomName)){
                return roomName;
            }else{
                return "";
            }
        }
    }

    /**
     * 处理年龄后拼接上岁
     */
    public static String dealAge(String age) {
        // Only text that StringUtil.isInteger accepts after trimming gets 岁, so " 45 " becomes
        // "45岁"; any other value, including null, empty or non-numeric text, is returned
        // untrimmed.
        if(!TextUtils.isEmpty(age) && StringUtil.isInteger(age.trim())){
            return age.trim() + AGE;
        }else {
            return age;
        }
    }

    /**
     * 处理护理级别的名称
     */
    public static String dealNurseLevelName(String nurseLevelId){
        String nurseLevelName = "";
        // Comparing with the literal first makes a null id safe to pass; ids outside 1 to 4 give
        // an empty string.
        if("1".equals(nurseLevelId)){
            nurseLevelName = "特级护理";
        }else if("2".equals(nurseLevelId)){
            nurseLevelName = "一级护理";
        }else if("3".equals(nurseLevelId)){
            nurseLevelName = "二级护理";
        }else if("4".equals(nurseLevelId)){
            nurseLevelName = "三级护理";
        }

        return nurseLevelName;
    }

    /**
     * 处理护理级别的数字变为汉字（特 一 二 三）
     */
    public static String dealRoundNurseLevelName(String nurseLevelId) {
        String nurseLevelName = "";
        // Same 1 to 4 mapping as dealNurseLevelName, shortened to one character; other ids, null
        // included, give an empty string.
        if ("1".equals(nurseLevelId)) {
            nurseLevelName = "特";
        } else if ("2".equals(nurseLevelId)) {
            nurseLevelName = "一";
        } else if ("3".equals(nurseLevelId)) {
            nurseLevelName = "二";
        } else if ("4".equals(nurseLevelId)) {
            nurseLevelName = "三";
        }

        return nurseLevelName;
    }

    /**
     * 护理
     */
    public static void nursing(String playerCode, ProgramPlayer programPlayer) {
        // When the local player info is missing, nothing happens, not even a state change.
        PlayerInfo localPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (localPlayerInfo != null) {
            // Acts as a toggle: an idle nursing state launches a call, and any other state cancels
            // the one in progress.
            if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE) {
                // The fresh session id and the device list are kept in EvaluatorHelper so the
                // later cancel reuses the same id and reaches the same devices, even if the
                // broadcast list changes meanwhile.
                EvaluatorHelper.nurseUuid = UUID.randomUUID().toString();

                RtcCallModel rcm = new RtcCallModel(EvaluatorHelper.nurseUuid, localPlayerInfo);
                // Call type 1 marks nursing; backup uses 2, SOS 3, countdown 4 and custom calls 8.
                rcm.setCallType(1);
                UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL,
                        rcm.toUdpJson());

                // 发送向全终端发送CALL
                EvaluatorHelper.nurseDevices = PlayerInfoDbHelper.getInstance().selectBroadIps(true);
                RtcMsgModel rtcMsgModel = new RtcMsgModel(EvaluatorHelper.nurseDevices, usd, null, 1);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                // 指示处于护理按下状态
                CallState.setCurrentNursingState(CallState.NURSING_STATE_BUSY);

                // Only bed terminals update the nursing button and light; other terminals still
                // send and log the call.
                if (PlayerCode.isRtcBedTerminal(playerCode) && programPlayer != null) {
                    programPlayer.updateNursingAndBackupShow(true, 1,
                            false, 0, false, 0, null);
                    // 护理按钮界面实时更新
                    LightUpHelper.getInstance().addLightUpData(programPlayer.getContext(), rcm, rcm.getCode());
                }

                // 保存数据
                CallServerLog callServerLog = new CallServerLog();
                // The launch is inserted as a new log row; the cancel branch below writes a
                // hang-up update instead.
                callServerLog.initByRtcCallModel(rcm);
                PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
            } else {
                // The cancel carries the session id and device list that the launching branch
                // stored.
                RtcCallModel rcm = new RtcCallModel(EvaluatorHelper.nurseUuid, localPlayerInfo);
                rcm.setCallType(1);
                UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL,
                        rcm.toUdpJson());
                RtcMsgModel rtcMsgModel = new RtcMsgModel(EvaluatorHelper.nurseDevices, usd, null);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                // 指示处于护理未按下状态
                CallState.setCurrentNursingState(CallState.NURSING_STATE_IDLE);

                if (PlayerCode.isRtcBedTerminal(playerCode) && programPlayer != null) {
                    programPlayer.updateNursingAndBackupShow(true, 0,
                            false, 0, false, 0, null);
                    // 护理按钮界面实时更新
                    LightUpHelper.getInstance().cancelLightUpData(programPlayer.getContext(), rcm, rcm.getCode());
                }

                // 保存数据
                CallServerLog callServerLog = new CallServerLog();
                callServerLog.initByRtcCallModel(rcm);
                // Deal state 3 marks a call hung up without being answered, the same value the
                // other cancel paths use when optId is empty.
                callServerLog.setDealState(3);
                PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
            }
        }
    }

    /**
     * 后援
     */
    public static void backUp(ProgramPlayer programPlayer, String optId) {
        // Unlike nursing, the local player info is read from the database by device id rather than
        // taken from DataProvider.
        String deviceId = DataProvider.getInstance().getDeviceId();
        PlayerInfo localPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
        if (localPlayerInfo != null) {
            // Same toggle as nursing, driven by the backup state and backUpUuid.
            if (CallState.getCurrentBackupState() == CallState.BACKUP_STATE_IDLE) {
                EvaluatorHelper.backUpUuid = UUID.randomUUID().toString();

                RtcCallModel rcm = new RtcCallModel(EvaluatorHelper.backUpUuid, localPlayerInfo);
                rcm.setCallType(2);

                UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL,
                        rcm.toUdpJson());
                // The target list is queried again on each send, so a cancel goes to whatever
                // devices are current at that moment rather than to exactly those that got the
                // call.
                List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
                RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                // 指示后援处于按下状态
                CallState.setCurrentBackupState(CallState.BACKUP_STATE_BUSY);

                // The backup button and light update on any terminal type whenever a player is
                // given.
                if (programPlayer != null) {
                    programPlayer.updateNursingAndBackupShow(false, 0,
                            true, 1, false, 0, null);
                    // 后援按钮界面实时更新
                    LightUpHelper.getInstance().addLightUpData(programPlayer.getContext(), rcm, rcm.getCode());
                }

                // 保存数据
                CallServerLog callServerLog = new CallServerLog();
                callServerLog.initByRtcCallModel(rcm);
                PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
            } else {
                RtcCallModel rcm = new RtcCallModel(EvaluatorHelper.backUpUuid, localPlayerInfo);
                rcm.setCallType(2);

                UdpSessionDescription usd;
                // An empty or null optId means nobody answered and a cancel is sent; otherwise the
                // answering device id rides in the parameter and the message type is answered.
                if (TextUtils.isEmpty(optId)) {
                    // 未接听
                    usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL, rcm.toUdpJson());
                } else {
                    // 接听
                    ParameterModel parameterModel = new ParameterModel();
                    parameterModel.setAnswerDeviceId(optId);
                    rcm.setParameter(parameterModel);

                    usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, rcm.toUdpJson());
                }

                List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
                RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

                // 指示后援处于未按下状态
                CallState.setCurrentBackupState(CallState.BACKUP_STATE_IDLE);

                if (programPlayer != null) {
                    programPlayer.updateNursingAndBackupShow(false, 0,
                            true, 0, false, 0, null);
                    // 后援按钮界面实时更新
                    LightUpHelper.getInstance().cancelLightUpData(programPlayer.getContext(), rcm, rcm.getCode());
                }

                // 保存数据
                CallServerLog callServerLog = new CallServerLog();
                callServerLog.initByRtcCallModel(rcm);
                // Answered calls get deal state 1 plus the answering device's record, and the
                // answer update is written before the hang-up update, so the log holds both for
                // the same session.
                if (TextUtils.isEmpty(optId)) {
                    // 未接听
                    callServerLog.setDealState(3);
                } else {
                    // 接听
                    callServerLog.setDealState(1);

                    PlayerInfo answerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(optId);
                    callServerLog.initAnswerDevice(rcm.getSessionId(), answerDevice);

                    PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
                }
                PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
            }
        }
    }

    /**
     * 自定义呼叫
     */
    public static void customCall(Context context, String customCallId, String customContent, ProgramPlayer programPlayer, PlayerInfo localPlayerInfo) {
        // 创建并设置呼叫指令
        RtcCallModel rcm = new RtcCallModel(customCallId, localPlayerInfo);
        rcm.setCallContent(customContent);
        // No CallState is tracked here; the caller owns customCallId and is expected to pass the
        // same one to customCancelCall.
        rcm.setCallType(8);

        UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL,
                rcm.toUdpJson());

        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        // The fifth and sixth arguments show the custom call as active with its content;
        // customCancelCall sends 0 with the same content to clear it.
        if (programPlayer != null) {
            programPlayer.updateNursingAndBackupShow(false, 0,
                    false, 0, true, 1, customContent);
        }

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.initByRtcCallModel(rcm);
        PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
    }

    /**
     * 挂断自定义呼叫
     */
    public static void customCancelCall(Context context, String customCallId, PlayerInfo localPlayerInfo, ProgramPlayer programPlayer, String optId, String customContent) {
        // 创建并设置挂断指令
        RtcCallModel rcm = new RtcCallModel(customCallId, localPlayerInfo);
        rcm.setCallContent(customContent);
        rcm.setCallType(8);

        UdpSessionDescription usd;
        // Same answered-or-cancelled choice as in backUp, driven by optId.
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL, rcm.toUdpJson());
        } else {
            // 接听
            ParameterModel parameterModel = new ParameterModel();
            parameterModel.setAnswerDeviceId(optId);
            rcm.setParameter(parameterModel);

            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, rcm.toUdpJson());
        }

        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        if (programPlayer != null) {
            programPlayer.updateNursingAndBackupShow(false, 0,
                    false, 0, true, 0, customContent);
        }

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.initByRtcCallModel(rcm);
        // Logged like a backup hang-up: deal state 3 if unanswered, otherwise 1, with the answer
        // update written before the hang-up update.
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            callServerLog.setDealState(3);
        } else {
            // 接听
            callServerLog.setDealState(1);

            PlayerInfo answerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(optId);
            callServerLog.initAnswerDevice(rcm.getSessionId(), answerDevice);

            PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
        }
        PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
    }

    /**
     * sos呼叫
     */
    public static void sosCall(Context context, String sosId, PlayerInfo localPlayerInfo, SosButtonModel soModel) {
        // localPlayerInfo must not be null, because its room and code are read below.
        RtcCallModel rcm = new RtcCallModel(sosId, localPlayerInfo);
        rcm.setCallType(3);

        SosParameterModel sosParameterModel = new SosParameterModel();
        // A null soModel still marks the call as room-owned but leaves the call name unset.
        if (soModel != null) {
            if (soModel.isBelongRoom()) {
                // 房间
                rcm.setCallName(dealRoomName(localPlayerInfo.getRoom()) + soModel.getContent());
                sosParameterModel.setBelongRoom(true);
            } else {
                // 非房间
                rcm.setCallName(soModel.getContent());
                sosParameterModel.setBelongRoom(false);
            }
        } else {
            sosParameterModel.setBelongRoom(true);
        }
        rcm.setParameter(sosParameterModel);

        UdpSessionDescription usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL,
                rcm.toUdpJson());

        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);

        // Local lights and the call screen are set up before the message is queued. Room terminals
        // open the call screen only when SystemConfigUtil.isCallRoom allows it, and terminals that
        // are neither room nor bed only send and log.
        if (PlayerCode.isRtcRoomTerminal(localPlayerInfo.getCode())) {
            // 房间按钮呼叫
            LightUpHelper.getInstance().addSosLightUpData(context, rcm);

            // 房间按钮呼叫（打开呼叫界面）
            if (SystemConfigUtil.isCallRoom()){
                DataProvider.getInstance().startCallActivity(context, rcm, true);
            }
        } else if (PlayerCode.isRtcBedTerminal(localPlayerInfo.getCode())) {
            // 床头按钮呼叫
            LightUpHelper.getInstance().addLightUpData(context, rcm, rcm.getCode());
        }
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.initByRtcCallModel(rcm);
        PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
    }

    /**
     * 挂断sos呼叫
     */
    public static void sosCancelCall(Context context, String sosId, PlayerInfo localPlayerInfo, SosButtonModel soModel, String optId) {
        // soModel is not read here, so the cancel carries no room flag or call name.
        RtcCallModel rcm = new RtcCallModel(sosId, localPlayerInfo);
        rcm.setCallType(3);

        UdpSessionDescription usd;
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL, rcm.toUdpJson());
        } else {
            // 接听
            ParameterModel parameterModel = new ParameterModel();
            parameterModel.setAnswerDeviceId(optId);
            rcm.setParameter(parameterModel);

            usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, rcm.toUdpJson());
        }

        List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
        RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
        UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

        // Room terminals always pass false to startCallActivity here, with no isCallRoom check,
        // while bed terminals only clear their light.
        if (PlayerCode.isRtcRoomTerminal(localPlayerInfo.getCode())) {
            // 房间按钮
            LightUpHelper.getInstance().cancelSosLightUpData(context, rcm);
            DataProvider.getInstance().startCallActivity(context, rcm, false);

        } else if (PlayerCode.isRtcBedTerminal(localPlayerInfo.getCode())) {
            // 床头按钮
            LightUpHelper.getInstance().cancelLightUpData(context, rcm, rcm.getCode());
        }

        // 保存数据
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.initByRtcCallModel(rcm);
        if (TextUtils.isEmpty(optId)) {
            // 未接听
            callServerLog.setDealState(3);
        } else {
            // 接听
            callServerLog.setDealState(1);

            PlayerInfo answerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(optId);
            callServerLog.initAnswerDevice(rcm.getSessionId(), answerDevice);

            PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
        }
        PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
    }

    /**
     * 计时呼叫
     */
    public static void countdown(boolean isToCall, CountdownModel countdownModel, String optId) {
        // A null model returns before anything is sent or logged; a missing local player info
        // below also leads to no action.
        if (countdownModel == null)
            return;

        String deviceId = DataProvider.getInstance().getDeviceId();
        PlayerInfo localPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(deviceId);
        if (localPlayerInfo != null) {
            // The countdown's own uuid is the session id, so the call and its later cancel or
            // answer share it as long as the same CountdownModel is passed.
            RtcCallModel rcm = new RtcCallModel(countdownModel.getCountdownUuid(), localPlayerInfo);
            rcm.setCallType(4);

            UdpSessionDescription usd;
            // isToCall chooses between launching, where the countdown type rides in the parameter,
            // and ending, where optId decides between cancel and answered as in backUp; optId is
            // ignored when isToCall is true.
            if (isToCall) {
                // 呼叫
                CountdownParameterModel countdownParameterModel = new CountdownParameterModel();
                countdownParameterModel.setCountdownType(countdownModel.getType());
                rcm.setParameter(countdownParameterModel);

                usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CALL, rcm.toUdpJson());
            } else {
                if (TextUtils.isEmpty(optId)) {
                    // 未接听
                    usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_CANCEL, rcm.toUdpJson());
                } else {
                    // 接听
                    ParameterModel parameterModel = new ParameterModel();
                    parameterModel.setAnswerDeviceId(optId);
                    rcm.setParameter(parameterModel);
                    usd = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWERED, rcm.toUdpJson());
                }

            }

            // As in backUp, the targets are queried again at send time.
            List<PlayerInfo> toCallDevices = PlayerInfoDbHelper.getInstance().selectToCallDevices(null);
            RtcMsgModel rtcMsgModel = new RtcMsgModel(usd, toCallDevices, null);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

            // 保存数据
            CallServerLog callServerLog = new CallServerLog();
            callServerLog.initByRtcCallModel(rcm);
            // Launches insert a new log row; endings write the hang-up with deal state 1 or 3, as
            // the other hang-up paths do.
            if (isToCall) {
                // 呼叫
                PlayerInfoDbHelper.getInstance().insertLaunchCallServerLog(callServerLog);
            } else {
                if (TextUtils.isEmpty(optId)) {
                    // 未接听
                    callServerLog.setDealState(3);
                } else {
                    // 接听
                    callServerLog.setDealState(1);

                    PlayerInfo answerDevice = PlayerInfoDbHelper.getInstance().selectByDeviceId(optId);
                    callServerLog.initAnswerDevice(rcm.getSessionId(), answerDevice);

                    PlayerInfoDbHelper.getInstance().updateAnswerCallServerLog(callServerLog);
                }
                PlayerInfoDbHelper.getInstance().updateHangupCallServerLog(callServerLog);
            }
        }
    }

    public static void initAmplify(Context context, String method){
        // Passes a null extras bundle to the provider call.
        initAmplify(context, method, null);
    }

    public static void initAmplify(Context context, String method, Bundle busData) {
        // ContentResolver.call invokes the named method on the provider with this authority. Any
        // exception, such as the one raised for an unknown authority when the provider is not
        // installed, is printed and swallowed, so callers get no sign of failure.
        try {
            context.getContentResolver().call(Uri.parse("content://cn.renleno.provider.SWProvider"), method, null, busData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
