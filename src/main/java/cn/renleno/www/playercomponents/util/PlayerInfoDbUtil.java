/*
 * Provides one shared access point to a device and call-log store held in the static IPlayerInfo
 * field, which setPlayerInfo fills. Most methods check that field and, when it is unset, return a
 * fixed fallback: null for lookups, false for most writes, -1 for the unread count, or true for
 * the two delete methods. The call-log methods build CallLocalLog or CallServerLog records from an
 * RtcCallModel first. They take the inpatient id either from the current inpatient (bed terminal)
 * or from a BedMac attached to the call (host terminal). Several writes go ahead only when the
 * local device is an RTC host terminal.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.core.IPlayerInfo;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.rtc.model.CallServerLog;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.parametermodel.VisitParameterModel;

import java.util.ArrayList;
import java.util.List;

public class PlayerInfoDbUtil {

    /**
     * Created lazily by getInstance; it holds no per-instance state, because the backend lives in
     * the static field below.
     */
    public static PlayerInfoDbUtil instance = null;
    /**
     * Shared by every instance. Until setPlayerInfo stores a non-null value, the guarded methods
     * skip the backend and return their fallback.
     */
    public static IPlayerInfo iPlayerInfo = null;

    private IPlayerInfo getPlayerInfo(){
        return iPlayerInfo;
    }

    /**
     * Writes the static field through an instance reference, so the new backend is seen by all
     * callers, including code that obtained a different instance.
     */
    public void setPlayerInfo(IPlayerInfo playerInfo){
        this.iPlayerInfo = playerInfo;
    }



    /**
     * The null check and the creation run under the class lock, so concurrent first calls still
     * end up with a single instance.
     */
    public static PlayerInfoDbUtil getInstance(){
        synchronized (PlayerInfoDbUtil.class) {
            if (instance == null) {
                instance = new PlayerInfoDbUtil();
            }
        }
        return instance;
    }


    /**
     * Style values read by updatePlayerFlag: only FLAG_PLAYER_NURSING maps to the nursing state,
     * and every other int maps to normal.
     */
    public static final int FLAG_PLAYER_NORMAL = 0;
    public static final int FLAG_PLAYER_NURSING = 1;

    /**
     * 通过设备编号查设备信息
     *
     * @return
     */
    public List<PlayerInfo> selectToCallDevices(List<String> deviceCodes) {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectToCallDevices(deviceCodes);
        }
    }

    /**
     * 查询廊道LED
     * @return
     */
    public List<PlayerInfo> selectToCallCorridorLedList() {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectToCallCorridorLedList();
        }
    }
    /**
     * Returns null when there is no backend or no corridor LEDs; otherwise it returns distinct IPs
     * in first-seen order, e.g. IPs [a, b, a] give [a, b].
     */
    public ArrayList<String> selectToCallCorridorLedIpList() {
        ArrayList<String> ipList = null;
        if (getPlayerInfo() != null) {
            List<PlayerInfo> playerInfoList = selectToCallCorridorLedList();
            if (playerInfoList != null && !playerInfoList.isEmpty()) {
                ipList = new ArrayList<String>();
                for (PlayerInfo playerInfo : playerInfoList) {
                    String ip = playerInfo.getIp();
                    if (!ipList.contains(ip)) {
                        ipList.add(ip);
                    }
                }
            }
        }
        return ipList;
    }

    /**
     * 查询所有主机设备
     *
     * @return
     */
    public List<PlayerInfo> selectAllHostDevices() {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectAllHostDevices();
        }
    }

    /**
     * 获取广播的设备ip列表（本病区设备，非仅本病区时再加上所有主机设备）
     * @param isSelfWard
     * @return
     */
    public List<String> selectBroadIps(boolean isSelfWard) {
        // Self-ward IPs are added as they come, without removing duplicates. Host IPs are added
        // only when the list does not already hold them. For example, ward [.1, .2] plus hosts
        // [.2, .3] with isSelfWard false gives [.1, .2, .3]. With no devices the result is an
        // empty list, not null.
        List<String> ipList = new ArrayList<String>();
        if (getPlayerInfo() == null) {
            return null;
        } else {
            List<PlayerInfo> details = getPlayerInfo().selectSelfWardDevices();
            if (details != null && details.size() > 0) {
                for (PlayerInfo playerInfo : details) {
                    ipList.add(playerInfo.getIp());
                }
            }
            if (!isSelfWard) {
                List<PlayerInfo> hostDetails = getPlayerInfo().selectAllHostDevices();
                if (hostDetails != null && hostDetails.size() > 0) {
                    for (PlayerInfo playerInfo : hostDetails) {
                        if (!ipList.contains(playerInfo.getIp())) {
                            ipList.add(playerInfo.getIp());
                        }
                    }
                }
            }
        }
        return ipList;
    }

    /**
     * 返回所有设备
     * @return
     */
    public List<PlayerInfo> selectAllDevices() {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectAllDevices();
        }
    }


    /**
     * Keeps one IP per returned device, duplicates included; a null or empty device list gives an
     * empty list rather than null.
     */
    public List<String> selectToCallDevicesIpList(List<String> deviceCodes) {
        List<String> ipList = null;
        if (getPlayerInfo() == null) {
            return null;
        } else {
            ipList = new ArrayList<String>();
            List<PlayerInfo> playerInfoList = selectToCallDevices(deviceCodes);
            if (playerInfoList != null && playerInfoList.size() > 0) {
                for (PlayerInfo playerInfo : playerInfoList) {
                    ipList.add(playerInfo.getIp());
                }
            }
        }
        return ipList;
    }

    /**
     * 通过设备编号查询设备信息
     * @param deviceId
     * @return
     */
    public PlayerInfo selectByDeviceId(String deviceId) {
        if (getPlayerInfo() == null) {
            return null;
        }
        return getPlayerInfo().selectByDeviceId(deviceId);
    }

    public boolean delete(String deviceId) {
        if (getPlayerInfo() == null) {
            return false;
        }
        return getPlayerInfo().delete(deviceId);
    }


    /**
     * style 1 sends isNursing true; 0, negative or any other value sends false. Returns false when
     * no backend is set.
     */
    public boolean updatePlayerFlag(PlayerInfo playerInfo, int style) {
        boolean result = false;
        if (getPlayerInfo() != null) {
            boolean isNursing = false;
            if (style == FLAG_PLAYER_NURSING) {
                isNursing = true;
            } else {
                isNursing = false;
            }
            result = getPlayerInfo().updatePlayerNursingState(playerInfo, isNursing);
        }
        return result;
    }

    /**
     * 清空所有设备的护理状态
     * @return
     */
    public boolean clearAllPlayerNursingState(){
        return iPlayerInfo.clearAllPlayerNursingState();
    }

    public boolean insertOrUpdatePlayerInfo(PlayerInfo playerInfo) {
        if (getPlayerInfo() == null) {
            return false;
        }
        return getPlayerInfo().insertOrUpdatePlayerInfo(playerInfo);
    }

    /** 呼叫记录 **/
    /**
     * 发起呼叫日志
     * 只有主播放器才记录日志
     * @param rtcCallModel
     * @return
     */
    public boolean insertLaunchCallLocalLog(RtcCallModel rtcCallModel) {
        boolean result = false;
        if (getPlayerInfo() != null && rtcCallModel != null) {
            // Only an RTC host terminal writes a local log.
            if (PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo().getCode())) {
                CallLocalLog callLog = new CallLocalLog();
                // Reason code 0 is passed when a call is launched; the hangup and answer paths
                // pass their own codes.
                callLog.initByRtcCallModel(rtcCallModel, 0);
                // A bed terminal takes the inpatient id from its current inpatient. A host takes
                // it from the BedMac carried as the call's local object, if there is one;
                // otherwise the id stays unset.
                if (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
                    Inpatient inpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
                    if (inpatient != null) {
                        callLog.setInHospitalId(inpatient.getInHospitalId());
                    }
                } else if (PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo().getCode())) {
                    Object obj = rtcCallModel.getLocalObj();
                    if (obj != null && obj instanceof BedMac) {
                        BedMac bed = (BedMac) obj;
                        Inpatient inpatient = bed.getInpatient();
                        if (inpatient != null) {
                            callLog.setInHospitalId(inpatient.getInHospitalId());
                        }
                    }
                }
                result = getPlayerInfo().insertLaunchCallLocalLog(callLog);
            } else {
                // On a non-host terminal nothing is written, but the launch still counts as
                // successful.
                result = true;
            }
        }
        return result;
    }

    /**
     * 分页查询呼叫日志
     *
     * @return
     */
    public List<CallLocalLog> getAllCallLog(int limit, int offset, boolean isShowOnlyHost) {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().getAllCallLog(limit, offset, isShowOnlyHost);
        }
    }

    /**
     * 挂断更新呼叫日志包括主动呼叫
     */
    public boolean updateHangupCallLocalLog(RtcCallModel rtcCallModel, int reason) {
        // Starts as true, so a non-host terminal returns true without writing. It is false only
        // when the backend or the model is missing, or when the backend write fails.
        boolean result = true;
        if (getPlayerInfo() != null && rtcCallModel != null) {
            if (PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo().getCode())) {
                if (rtcCallModel != null) {
                    CallLocalLog callLog = new CallLocalLog();
                    callLog.initByRtcCallModel(rtcCallModel,reason);

                    // 非本机发起的呼叫在这几种挂断状态下记为未读
                    if (!rtcCallModel.isLocalCall() && (reason == 0 || reason == 3 || reason == 2)) {
                        callLog.setIsRead(0);
                    } else {
                        callLog.setIsRead(1);
                    }

                    result = getPlayerInfo().updateHangupCallLocalLog(callLog);
                }
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * 接听更新呼叫日志
     */
    public boolean updateAnswerCallLocalLog(RtcCallModel rtcCallModel, PlayerInfo playerInfo) {
        boolean result = true;
        // If anything in this block throws, the exception is swallowed and the method returns
        // whatever result held at that point.
        try {
            if (getPlayerInfo() != null && rtcCallModel != null) {
                if (PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo().getCode())) {
                    CallLocalLog callLog = new CallLocalLog();
                    // Reason code 1 marks an answer. Call content is the call description plus the
                    // bed name only for a visit call answered by a bed terminal; in every other
                    // case it is cleared to null.
                    callLog.initByRtcCallModel(rtcCallModel, 1);
                    if (playerInfo != null && rtcCallModel.isVisitCall() && PlayerCode.isRtcBedTerminal(playerInfo.getCode())) {
                        callLog.setCallContent(rtcCallModel.getCallDesc() + Utils.dealBedName(playerInfo.getBed()));
                    } else {
                        callLog.setCallContent(null);
                    }
                    callLog.setIsRead(1);
                    result = getPlayerInfo().updateAnswerCallLocalLog(callLog);
                }
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public boolean updateCallLogIsRead(String sessionId, int isRead) {
        if (getPlayerInfo() == null) {
            return false;
        } else {
            return getPlayerInfo().updateCallLogIsRead(sessionId, isRead);
        }
    }

    /**
     * 查询指定房间的床旁设备
     * @param room
     * @return
     */
    public List<PlayerInfo> selectBedDevices(String room){


        List<PlayerInfo> selectPlayerInfoList = null;
        if (getPlayerInfo() == null) {
            return null;
        } else {
            selectPlayerInfoList = getPlayerInfo().selectBedDevices(room);
            return selectPlayerInfoList;
        }
    }

    /**
     * 查询某病区巡诊过的设备
     *
     * @param code
     * @return
     */
    public List<PlayerInfo> selectWardVisitedDevices(String code) {
        List<PlayerInfo> selectPlayerInfoList = null;
        if (getPlayerInfo() == null) {
            return null;
        } else {
            selectPlayerInfoList = getPlayerInfo().selectWardVisitedDevices(code);
            return selectPlayerInfoList;
        }
    }

    /**
     * -1 means no backend, so it can be told apart from a real count of zero.
     */
    public int getUnReadCount() {
        if (getPlayerInfo() == null) {
            return -1;
        } else {
            return getPlayerInfo().getUnReadCount();
        }
    }

    public boolean updateCallLogRemark(String callSessionId, String remark) {
        if (getPlayerInfo() == null) {
            return false;
        } else {
            return getPlayerInfo().updateCallLogRemark(callSessionId, remark);
        }
    }


    public boolean updateAllCallLogIsRead() {
        if (getPlayerInfo() == null) {
            return false;
        } else {
            return getPlayerInfo().updateAllCallLogIsRead();
        }
    }

    /**
     * 记录本机发起的呼叫到服务器呼叫日志
     * @return
     */
    public boolean insertLaunchCallServerLog(RtcCallModel rtcCallModel) {
        boolean result = false;
        // Only calls placed by this device produce a server log; incoming calls and a null model
        // return false.
        if (getPlayerInfo() != null && rtcCallModel != null && rtcCallModel.isLocalCall()) {
            CallServerLog callLog = new CallServerLog();
            callLog.initByRtcCallModel(rtcCallModel);
            if (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
                Inpatient inpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
                if (inpatient != null) {
                    callLog.setInHospitalId(inpatient.getInHospitalId());
                }
            } else if (PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo().getCode())) {
                Object obj = rtcCallModel.getLocalObj();
                if (obj != null && obj instanceof BedMac) {
                    BedMac bed = (BedMac) obj;
                    Inpatient inpatient = bed.getInpatient();
                    if (inpatient != null) {
                        callLog.setInHospitalId(inpatient.getInHospitalId());
                    }
                }
            }
            result = getPlayerInfo().insertLaunchCallServerLog(callLog);
        } else {
            result = false;
        }
        return result;
    }

    public boolean insertLaunchCallServerLog(CallServerLog callLog ) {
        boolean result = false;
        if (getPlayerInfo() == null) {
           return false;
        } else {

            // Unlike the RtcCallModel overload, only the bed-terminal branch sets the inpatient
            // id; on other devices the log keeps whatever id the caller already set.
            if (PlayerCode.isRtcBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())) {
                Inpatient inpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();
                if (inpatient != null) {
                    callLog.setInHospitalId(inpatient.getInHospitalId());
                }
            }
            result = getPlayerInfo().insertLaunchCallServerLog(callLog);
        }
        return result;
    }


    /**
     * 接听更新呼叫日志
     */
    public boolean updateAnswerCallServerLog(CallServerLog callLog) {
        if (getPlayerInfo() != null) {
            return getPlayerInfo().updateAnswerCallServerLog(callLog);
        } else {
            return false;
        }
    }

    public boolean updateCallServerLogRemark(String callSessionId, String remark) {
        if (getPlayerInfo() == null) {
            return false;
        } else {
            return getPlayerInfo().updateCallServerLogRemark(callSessionId, remark);
        }
    }


    public String getCallContentBySessionId(String sessionId) {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().getCallContentBySessionId(sessionId);
        }
    }

    public boolean updateAnswerCallServerLogByVisitBed(RtcCallModel rtcCallModel, PlayerInfo playerInfo, VisitParameterModel visitParameterModel) {
        boolean result = false;
        // Runs only for visit calls to a bed or mobile-cart terminal. rtcCallModel and
        // visitParameterModel are dereferenced without a null check, so callers must pass non-null
        // values.
        if (playerInfo != null && rtcCallModel.isVisitCall() && (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) || PlayerCode.isRtcMoveCarTerminal(playerInfo.getCode()))) {
            CallServerLog callServerLog = new CallServerLog();
            callServerLog.setSessionId(rtcCallModel.getSessionId());
            // The suffix is the formatted bed name for a bed terminal and the device name for a
            // mobile cart, e.g. description plus bed name versus description plus device name.
            callServerLog.setCallContent(rtcCallModel.getCallDesc() + (PlayerCode.isRtcBedTerminal(playerInfo.getCode()) ? Utils.dealBedName(playerInfo.getBed()) : playerInfo.getName()));
            callServerLog.setInHospitalId(visitParameterModel.getInHospitalId());
            result = getPlayerInfo().updateAnswerCallServerLogByVisitBed(callServerLog);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Remembers the session id of the last hangup passed to the backend, shared across all
     * instances.
     */
    static String sessionId = null;

    public boolean updateHangupCallServerLog(CallServerLog callServerLog) {
        // A repeated hangup for the same session returns false without touching the store, so one
        // call is not closed twice.
        if (getPlayerInfo() != null && callServerLog.getSessionId() != null && !callServerLog.getSessionId().equals(sessionId)) {
            // Recorded before the backend call, so a failed update still blocks a retry with the
            // same session id.
            sessionId = callServerLog.getSessionId();
            boolean result = getPlayerInfo().updateHangupCallServerLog(callServerLog);
            if (result) {
                // A pending upload of call logs is triggered only after a successful local update.
                DataProviderUtil.getInstance().getDataProvider().uploadRtcCallLog();
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * 返回呼叫服务器的呼叫记录
     *
     * @return
     */
    public List<CallServerLog> selectAllCallServerLog() {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectAllCallServerLog();
        }
    }

    /**
     * Returns true when no backend is set, so callers treat the deletion as done.
     */
    public boolean deleteCallServerLog( List<CallServerLog> list) {
        if (getPlayerInfo() == null) {
            return true;
        } else {
            return getPlayerInfo().deleteCallServerLog(list);
        }
    }


    /**
     * 删除过期数据
     * @return
     */
    public boolean deleteExpireData() {
        // Like deleteCallServerLog, this reports success when there is no backend.
        if (getPlayerInfo() == null) {
            return true;
        } else {
            return getPlayerInfo().deleteExpireData();
        }
    }

    public List<PlayerInfo> selectVisitingMachineDevices() {
        if (getPlayerInfo() == null) {
            return null;
        } else {
            return getPlayerInfo().selectVisitingMachineDevices();
        }
    }



    /**
     * 查詢設備信息
     * @return
     */
    public List<PlayerInfo> resolveDevices(List<String> deviceCodes){

        List<PlayerInfo> selectPlayerInfoList = null;
        if(getPlayerInfo() == null){
            return null;
        }else{
            selectPlayerInfoList = getPlayerInfo().resolveDevices(deviceCodes);
            return  selectPlayerInfoList;
        }

    }


    /**
     * The three flags and the ward code are passed to the backend unchanged; what they filter is
     * decided there.
     */
    public List<PlayerInfo> selectSelfWardHostDevices(String wardCode, boolean isPlayerAvcHost, boolean isPlayerAvcHost1, boolean isPlayerAvcBed){
        List<PlayerInfo> selectPlayerInfoList = null;
        if(getPlayerInfo() == null  ){
            return null;
        }else{
            selectPlayerInfoList = getPlayerInfo().selectSelfWardHostDevices(wardCode,isPlayerAvcHost,isPlayerAvcHost1,isPlayerAvcBed);
            return selectPlayerInfoList;
        }
    }

    public List<PlayerInfo> selectWardForwardDevices(String wardCode, List<String> deviceIds){
        List<PlayerInfo> selectPlayerInfoList = null;
        if(getPlayerInfo() != null  ){

            selectPlayerInfoList = getPlayerInfo().selectWardForwardDevices(wardCode,deviceIds);
            return selectPlayerInfoList;
        }else{
            return null;
        }
    }
}
