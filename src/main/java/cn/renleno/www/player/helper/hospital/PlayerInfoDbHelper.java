/*
 * Wraps a single IPlayerInfo store, set through setPlayerInfo into a static field, and exposes
 * device queries and call-log writes to the rest of the player. Most methods just forward to the
 * store and return a fallback when none is set: null for queries, false for writes, -1 for the
 * unread count, and true for the two delete methods. The call-log methods add logic of their own.
 * Local logs are written only on host terminals, and hospital stay ids are filled from the current
 * inpatient or from the bed attached to the call. Server hangup logs are de-duplicated by session
 * id before they trigger an upload.
 */
package cn.renleno.www.player.helper.hospital;

import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.interfaces.IPlayerInfo;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 呼叫信息数据库访问类
 */
public class PlayerInfoDbHelper {
    /**
     * Values for updatePlayerFlag; only FLAG_PLAYER_NURSING marks a device as being nursed.
     */
    public static final int FLAG_PLAYER_NORMAL = 0;//正常
    public static final int FLAG_PLAYER_NURSING = 1;//护理中
    /**
     * Static, so the store set through any instance is shared by every instance and by every
     * method here.
     */
    public static IPlayerInfo iPlayerInfo = null;
    public static PlayerInfoDbHelper instance = null;
    /**
     * Session id of the last server hangup log passed to updateHangupCallServerLog, used to reject
     * repeats of the same session.
     */
    static String sessionId = null;

    private IPlayerInfo getPlayerInfo() {
        return iPlayerInfo;
    }

    /**
     * An instance method that writes the static field, so it replaces the store for every caller.
     */
    public void setPlayerInfo(IPlayerInfo playerInfo) {
        PlayerInfoDbHelper.iPlayerInfo = playerInfo;
    }

    public static PlayerInfoDbHelper getInstance() {
        synchronized (PlayerInfoDbHelper.class) {
            if (instance == null) {
                instance = new PlayerInfoDbHelper();
            }
        }
        return instance;
    }

    /**
     * 查询所有呼叫目标列表
     *
     * @param deviceIds
     * @return
     */
    public List<PlayerInfo> selectToCallDevices(List<String> deviceIds) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectToCallDevices(deviceIds);
    }

    /**
     * 查询需广播的走廊led
     *
     * @return
     */
    public List<PlayerInfo> selectToCallCorridorLedList() {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectToCallCorridorLedList();
    }

    /**
     * 查询需广播的走廊led的ip列表
     *
     * @return
     */
    public ArrayList<String> selectToCallCorridorLedIpList() {
        // Returns null rather than an empty list when the store is unset or holds no corridor
        // LEDs. Otherwise each IP appears once; for example, three LEDs where two share an IP
        // yield two entries.
        if (iPlayerInfo == null) {
            return null;
        }
        List<PlayerInfo> list = selectToCallCorridorLedList();
        if (list == null || list.isEmpty()) {
            return null;
        }

        ArrayList<String> ips = new ArrayList<>();
        for (PlayerInfo info : list) {
            String ip = info.getIp();
            if (!ips.contains(ip)) {
                ips.add(ip);
            }
        }
        return ips;
    }

    /**
     * 查询医护主机信息
     *
     * @return
     */
    public List<PlayerInfo> selectAllHostDevices() {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectAllHostDevices();
    }

    /**
     * 查询本病区设备的ip，不限本病区时再加上所有医护主机的ip
     *
     * @param isSelfWard 是否只查询本病区设备
     * @return
     */
    public List<String> selectBroadIps(boolean isSelfWard) {
        List<String> ips = new ArrayList<>();
        // Null only when the store is unset; with a store and no devices, the result is an empty
        // list.
        if (iPlayerInfo == null) {
            return null;
        }
        // Own-ward IPs are added as they are, so duplicates among them survive; host IPs are only
        // appended when not already present. Example: ward devices at A, A, B and hosts at B, C
        // give [A, A, B, C].
        List<PlayerInfo> playerInfos = iPlayerInfo.selectSelfWardDevices();
        if (playerInfos != null && playerInfos.size() > 0) {
            for (PlayerInfo player : playerInfos) {
                ips.add(player.getIp());
            }
        }
        if (!isSelfWard) {
            List<PlayerInfo> mlist = iPlayerInfo.selectAllHostDevices();
            if (mlist != null && mlist.size() > 0) {
                for (PlayerInfo player : mlist) {
                    if (!ips.contains(player.getIp())) {
                        ips.add(player.getIp());
                    }
                }
            }
        }
        return ips;
    }

    /**
     * 查询所有设备
     *
     * @return
     */
    public List<PlayerInfo> selectAllDevices() {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectAllDevices();
    }

    /**
     * 查询所有呼叫目标的IP列表
     *
     * @param deviceIds
     * @return
     */
    public List<String> selectToCallDevicesIpList(List<String> deviceIds) {
        // Null when the store is unset; otherwise a possibly empty list with one IP per resolved
        // device, duplicates kept.
        List<String> ips = null;
        if (iPlayerInfo == null) {
            return ips;
        }
        ips = new ArrayList<String>();
        List<PlayerInfo> list = selectToCallDevices(deviceIds);
        if (list != null && list.size() > 0) {
            for (PlayerInfo info : list) {
                ips.add(info.getIp());
            }
        }
        return ips;
    }

    /**
     * 根据设备id查询设备信息
     */
    public PlayerInfo selectByDeviceId(String device_id) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectByDeviceId(device_id);
    }

    /**
     * 删除指定设备id
     * @param deviceId
     */
    public boolean delete(String deviceId) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.delete(deviceId);
    }

    /**
     * 修改设备工作参数更新护理中状态标志位
     *
     * @param playerInfo 设备信息对象
     * @param flag       护理状态标志位
     */
    public boolean updatePlayerFlag(PlayerInfo playerInfo, int flag) {
        if (iPlayerInfo == null) {
            return false;
        }
        // Any flag other than FLAG_PLAYER_NURSING, not just FLAG_PLAYER_NORMAL, clears the nursing
        // state.
        if (flag == FLAG_PLAYER_NURSING) {
            return iPlayerInfo.updatePlayerNursingState(playerInfo, true);
        } else {
            return iPlayerInfo.updatePlayerNursingState(playerInfo, false);
        }
    }

    /**
     * 清除所有设备护理中状态标志位
     */
    public boolean clearAllPlayerNursingState() {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.clearAllPlayerNursingState();
    }

    /**
     * 插入或更新设备信息
     *
     * @param playerInfo 设备信息对象
     */
    public boolean insertOrUpdatePlayerInfo(PlayerInfo playerInfo) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.insertOrUpdatePlayerInfo(playerInfo);
    }


    /**
     * 插入发起呼叫本地呼叫日志
     *
     * @param rtcCallModel 呼叫信息实例
     */
    public boolean insertLaunchCallLocalLog(RtcCallModel rtcCallModel) {
        // A null call returns false before the terminal check.
        if (iPlayerInfo == null || rtcCallModel == null) {
            return false;
        }
        //只有医护主机端才记录呼叫历史,病床以及其他终端都向医护主机发送呼叫历史，由医护主机记录下来
        if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode()) == false) {
            return true;
        }
        //创建呼叫日志
        CallLocalLog callLocalLog = new CallLocalLog();
        //补齐住院流水号，呼叫内容，呼叫时间，创建时间
        callLocalLog.initByRtcCallModel(rtcCallModel, 0);
        //补齐住院流水号
        if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
            Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
            if (currentInpatient != null) {
                callLocalLog.setInHospitalId(currentInpatient.getInHospitalId()); //住院流水号
            }
        } else if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode())) {
            Object ob = rtcCallModel.getLocalObj();
            if (ob != null && ob instanceof BedMac) {
                BedMac bed = (BedMac) ob;
                Inpatient inpatient = bed.getInpatient();
                if (inpatient != null) {
                    callLocalLog.setInHospitalId(inpatient.getInHospitalId()); //住院流水号
                }
            }
        }

        return iPlayerInfo.insertLaunchCallLocalLog(callLocalLog);
    }

    /**
     * 查询所有本地呼叫日志
     *
     * @return
     */
    public List<CallLocalLog> getAllCallLog(int limit, int offset, boolean isShowOnlyHost) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.getAllCallLog(limit, offset, isShowOnlyHost);
    }

    /**
     * 呼叫结束更新本地呼叫日志
     *
     * @param rtcCallModel 呼叫信息实例
     * @param dealState    挂断状态
     */
    public boolean updateHangupCallLocalLog(RtcCallModel rtcCallModel, int dealState) {
        if (iPlayerInfo == null || rtcCallModel == null) {
            return false;
        }
        //只有医护主机端才记录呼叫历史,病床以及其他终端都向医护主机发送呼叫历史，由医护主机记录下来
        if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode()) == false) {
            return true;
        }
        if (rtcCallModel == null) {
            return true;
        }
        //创建呼叫日志
        CallLocalLog callLocalLog = new CallLocalLog();
        callLocalLog.initByRtcCallModel(rtcCallModel, dealState);
        // Only non-local calls ending with deal state 0, 2 or 3 stay unread. Example: a call from
        // another device hung up with state 2 is stored unread, while the same call with state 1,
        // or any local call, is stored as read.
        if (rtcCallModel.isLocalCall() || !(dealState == 0 || dealState == 3 || dealState == 2)) {
            callLocalLog.setIsRead(1);
        } else {
            callLocalLog.setIsRead(0);
        }
        return iPlayerInfo.updateHangupCallLocalLog(callLocalLog);
    }

    /**
     * 响应呼叫更新本地呼叫日志
     *
     * @param rtcCallModel 呼叫信息实例
     * @param playerInfo   接听设备信息
     */
    public boolean updateAnswerCallLocalLog(RtcCallModel rtcCallModel, PlayerInfo playerInfo) {
        // Any exception during the lookup or the write is swallowed and reported as true.
        try {
            if (iPlayerInfo == null || rtcCallModel == null) {
                return false;
            }
            //只有医护主机端才记录呼叫历史,病床以及其他终端都向医护主机发送呼叫历史，由医护主机记录下来
            if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode()) == false) {
                return true;
            }
            //创建呼叫日志
            CallLocalLog callLocalLog = new CallLocalLog();
            //补齐住院流水号呼叫内容
            callLocalLog.initByRtcCallModel(rtcCallModel, 1);
            // Only a visit call answered by a bed terminal records answer text, built from the
            // call description plus the formatted bed name; every other answer stores null
            // content.
            if (playerInfo != null && rtcCallModel.isVisitCall() && PlayerCode.isRtcBedTerminal(playerInfo.getCode())) {
                callLocalLog.setCallContent(rtcCallModel.getCallDesc() + YhdjHelper.dealBedName(playerInfo.getBed())); //呼叫接听内容
            } else {
                callLocalLog.setCallContent(null); //呼叫接听内容
            }
            // Answered calls are always stored as read.
            callLocalLog.setIsRead(1);
            return iPlayerInfo.updateAnswerCallLocalLog(callLocalLog);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 更新本地呼叫日志是否已读
     *
     * @param sessionId 会话Id
     * @param isRead    更新状态
     */
    public boolean updateCallLogIsRead(String sessionId, int isRead) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.updateCallLogIsRead(sessionId, isRead);
    }

    /**
     * 查询病床设备信息列表
     *
     * @return
     */
    public List<PlayerInfo> selectBedDevices(String room) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectBedDevices(room);
    }

    /**
     * 查询病区已拜访的设备列表
     *
     * @return
     */
    public List<PlayerInfo> selectWardVisitedDevices(String wardCode) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectWardVisitedDevices(wardCode);
    }

    /**
     * 查询未读呼叫日志数量
     */
    public int getUnReadCount() {
        if (iPlayerInfo == null) {
            // -1 separates an unset store from a real count of zero.
            return -1;
        }
        return iPlayerInfo.getUnReadCount();
    }

    /**
     * 更新本地呼叫日志备注
     *
     * @param sessionId
     * @param remark
     * @return
     */
    public boolean updateCallLogRemark(String sessionId, String remark) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.updateCallLogRemark(sessionId, remark);
    }

    public boolean updateAllCallLogIsRead() {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.updateAllCallLogIsRead();
    }

    /**
     * 插入发起呼叫本地呼叫日志（服务器专用）
     *
     * @param rtcCallModel
     * @return
     */
    public boolean insertLaunchCallServerLog(RtcCallModel rtcCallModel) {
        // Server logs are only inserted for calls made on this device; remote calls and an unset
        // store both return false.
        if (iPlayerInfo == null || rtcCallModel == null || rtcCallModel.isLocalCall() == false) {
            return false;
        }
        CallServerLog callServerLog = new CallServerLog();
        //补齐住院流水号，呼叫内容，呼叫时间，创建时间
        callServerLog.initByRtcCallModel(rtcCallModel);
        //补齐住院流水号
        if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
            Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
            if (currentInpatient != null) {
                callServerLog.setInHospitalId(currentInpatient.getInHospitalId()); //住院流水号
            }
        } else if (PlayerCode.isRtcHostTerminal(DataProvider.getInstance().getLocalPlayerInfo().getCode())) {
            Object ob = rtcCallModel.getLocalObj();
            if (ob != null && ob instanceof BedMac) {
                BedMac bed = (BedMac) ob;
                Inpatient inpatient = bed.getInpatient();
                if (inpatient != null) {
                    callServerLog.setInHospitalId(inpatient.getInHospitalId()); //住院流水号
                }
            }
        }
        return iPlayerInfo.insertLaunchCallServerLog(callServerLog);
    }

    /**
     * Overload for a log that is already built; unlike the RtcCallModel version, it does not check
     * whether the call is local.
     */
    public boolean insertLaunchCallServerLog(CallServerLog callServerLog) {
        if (iPlayerInfo == null) {
            return false;
        }
        // Only bed terminals overwrite the stay id with their current inpatient; other devices
        // keep whatever the caller set.
        if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
            Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
            if (currentInpatient != null) {
                callServerLog.setInHospitalId(currentInpatient.getInHospitalId()); //住院流水号
            }
        }
        return iPlayerInfo.insertLaunchCallServerLog(callServerLog);
    }

    public boolean updateAnswerCallServerLog(CallServerLog callServerLog) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.updateAnswerCallServerLog(callServerLog);
    }

    /**
     * 更新服务器呼叫日志备注
     *
     * @param sessionId
     * @param remark
     * @return
     */
    public boolean updateCallServerLogRemark(String sessionId, String remark) {
        if (iPlayerInfo == null) {
            return false;
        }
        return iPlayerInfo.updateCallServerLogRemark(sessionId, remark);
    }

    /**
     * 根据会话Id查询呼叫内容
     *
     * @param sessionId
     * @return
     */
    public String getCallContentBySessionId(String sessionId) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.getCallContentBySessionId(sessionId);
    }

    /**
     * 亲友查房接听更新服务器呼叫日志
     *
     * @return
     */
    public boolean updateAnswerCallServerLogByVisitBed(RtcCallModel rtcCallModel, PlayerInfo localPlayer, VisitParameterModel parameterModel) {
        // Returns false unless the local device is known, the call is a visit call, and the device
        // is a bed or move-car terminal.
        if (localPlayer == null || rtcCallModel.isVisitCall() == false || (PlayerCode.isRtcBedTerminal(localPlayer.getCode()) == false && PlayerCode.isRtcMoveCarTerminal(localPlayer.getCode()) == false)) {
            return false;
        }
        CallServerLog callServerLog = new CallServerLog();
        callServerLog.setSessionId(rtcCallModel.getSessionId());//会话Id
        // Bed terminals append the formatted bed name to the call description; move-car terminals
        // append the device name.
        callServerLog.setCallContent(rtcCallModel.getCallDesc() + (PlayerCode.isRtcBedTerminal(localPlayer.getCode()) ? YhdjHelper.dealBedName(localPlayer.getBed()) : localPlayer.getName())); //呼叫接听内容
        // The stay id comes from the visit parameters rather than from DataProvider.
        callServerLog.setInHospitalId(parameterModel.getInHospitalId());//住院流水号
        return iPlayerInfo.updateAnswerCallServerLogByVisitBed(callServerLog);
    }

    /**
     * 呼叫结束更新服务器呼叫日志，更新成功后上传呼叫日志
     *
     * @param callServerLog
     * @return
     */
    public boolean updateHangupCallServerLog(CallServerLog callServerLog) {
        // A null session id, or the same id as the previous call, returns false without touching
        // the store.
        if (iPlayerInfo == null || callServerLog.getSessionId() == null || callServerLog.getSessionId().equals(sessionId)) {
            return false;
        }
        // The id is recorded before the update runs, so a repeat call for this session is rejected
        // even if this update fails. Example: a hangup for session S is stored, a second hangup
        // for S returns false, then session T is processed normally.
        sessionId = callServerLog.getSessionId();
        boolean flag = iPlayerInfo.updateHangupCallServerLog(callServerLog);
        // A call-log upload starts only after a successful update.
        if (flag) {
            DataProvider.getInstance().uploadRtcCallLog();
        }
        return flag;
    }


    public List<CallServerLog> selectAllCallServerLog() {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectAllCallServerLog();
    }

    public boolean deleteCallServerLog(List<CallServerLog> logs) {
        // Unlike the other writes, an unset store reports success here and in deleteExpireData.
        if (iPlayerInfo == null) {
            return true;
        }
        return iPlayerInfo.deleteCallServerLog(logs);
    }

    public boolean deleteExpireData() {
        if (iPlayerInfo == null) {
            return true;
        }
        return iPlayerInfo.deleteExpireData();
    }

    /**
     * 查询正在拜访的设备
     *
     * @return
     */
    public List<PlayerInfo> selectVisitingMachineDevices() {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectVisitingMachineDevices();
    }

    /**
     * 查询设备的相关信息
     *
     * @param deviceIds
     * @return
     */
    public List<PlayerInfo> resolveDevices(List<String> deviceIds) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.resolveDevices(deviceIds);
    }

    /**
     * 查询所有本区所有负责的责任主机
     * @param wardCode
     * @param isPlayerAvcHost
     * @param isPlayerAvcHost1
     * @param isPlayerAvcBed
     * @return
     */
    public List<PlayerInfo> selectSelfWardHostDevices(String wardCode, boolean isPlayerAvcHost, boolean isPlayerAvcHost1, boolean isPlayerAvcBed) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectSelfWardHostDevices(wardCode, isPlayerAvcHost, isPlayerAvcHost1, isPlayerAvcBed);
    }

    /**
     * 查询所有本区所有需要透传的责任主机 ( 为解决选中某些主机发送请求时需要将该消息转发到其他所有主机 )
     * @param wardCode
     * @param deviceIds
     * @return
     */
    public List<PlayerInfo> selectWardForwardDevices(String wardCode, List<String> deviceIds) {
        if (iPlayerInfo == null) {
            return null;
        }
        return iPlayerInfo.selectWardForwardDevices(wardCode, deviceIds);
    }


}
