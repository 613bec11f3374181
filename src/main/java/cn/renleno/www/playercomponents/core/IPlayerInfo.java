/*
 * Storage contract for device records (PlayerInfo) and two kinds of call log, CallLocalLog and
 * CallServerLog. Device methods insert or update one record or a list, delete by device id, and
 * run ward- or role-filtered queries that return lists. Log methods record a call and update its
 * answer, hang-up, read state, remark or deal time, mostly keyed by sessionId. Every insert,
 * update, delete and clear method returns a boolean.
 */
package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.rtc.model.CallServerLog;

import java.util.List;

public interface IPlayerInfo {

    /*
     * 同步播放设备
     */

    boolean inertOrUpdatePlayerInfoListBatch(List<PlayerInfo> playerInfoList);

    /**
     * Single-record counterpart of the batch method above, which takes a List of the same
     * PlayerInfo type.
     */
    boolean insertOrUpdatePlayerInfo(PlayerInfo playerInfo);

    /*
     * 删除播放设备
     */
    boolean delete(String deviceId);

    /**
     * This and selectToCallDevices both map a list of String ids to a list of PlayerInfo; they
     * share a signature shape and differ only by name.
     */
    List<PlayerInfo> resolveDevices(List<String> deviceList);

    List<PlayerInfo> selectToCallDevices(List<String> deviceIdList);

    /*
     * 底部只显示【呼叫】按钮, 第一条数据
     */
    List<PlayerInfo> selectAllHostDevices();

    /*
     * 底部显示多个按钮【呼叫】，病床，访床，闲置
     */
    List<PlayerInfo> selectAllDevices();

    /*
     * 护士用来做床位呼叫
     */
    List<PlayerInfo> selectBedDevices(String deviceId);

    /*
     * 获取所有机器呼叫
     */
    List<PlayerInfo> selectVisitingMachineDevices();


    /*
     * 查询单个播放设备
     */
    PlayerInfo selectByDeviceId(String deviceId);

    /*
     * 删除日志
     */
    boolean deleteExpireData();

    /*
     * 插入呼叫呼出日志
     */
    boolean insertLaunchCallLocalLog(CallLocalLog callLocalLog);

    /*
     * 插入转发呼叫日志（主机记录）
     */
    boolean insertLaunchCallServerLog(CallServerLog callServerLog);

    /*
     * 转发接听（允许多个设备接听时使用）
     */
    boolean updateAnswerCallServerLog(CallServerLog callServerLog);

    /*
     * 根据sessionId来插入对应数据（没经过app触发的）
     */
    boolean updateAnswerCallServerLogByVisitBed(CallServerLog callServerLog);
    /*
     * 转发接听
     */
    boolean updateAnswerCallLocalLog(CallLocalLog callLocalLog);

    /*
     * 转发挂断
     */
    boolean updateHangupCallServerLog(CallServerLog callServerLog);

    /*
     * 分机挂断
     */
    boolean updateHangupCallLocalLog(CallLocalLog callLocalLog);

    /*
     * 按日期查询呼叫信息, selectType 默认：点击所有，1：点击未读 0：点击已读
     */
    List<CallLocalLog> getAllCallLog(int leftCode, int rightCode, boolean selectType);

    /*
     * 获取未读信息条数
     */
    int getUnReadCount();

    /*
     * 修改日志未读状态
     */
    boolean updateCallLogIsRead(String sessionId, int isRead);

    /*
     * 修改日志留言
     */
    boolean updateCallLogRemark(String sessionId, String remark);

    /*
     * 修改主机呼叫留言
     */
    boolean updateCallServerLogRemark(String logId, String remark);

    /**
     * Keyed by sessionId like the read-state and remark updates, with the time passed as a String.
     */
    boolean updateCallLogDealTime(String sessionId, String dealTime);

    boolean updateAllCallLogIsRead();

    List<PlayerInfo> selectToCallCorridorLedList();

    /**
     * Sets the nursing flag for one record, while clearAllPlayerNursingState below takes no
     * argument.
     */
    boolean updatePlayerNursingState(PlayerInfo playerInfo, boolean isNursing);

    boolean clearAllPlayerNursingState();

    List<CallServerLog> selectAllCallServerLog();

    String getCallContentBySessionId(String sessionId);

    /**
     * Takes the same List<CallServerLog> type that selectAllCallServerLog returns.
     */
    boolean deleteCallServerLog(List<CallServerLog> callServerLogList);


    List<PlayerInfo> selectWardForwardDevices(String WardCode, List<String> deviceids);

    /*
     * 底部显示多个按钮【呼叫】，访床
     */
    List<PlayerInfo> selectWardVisitedDevices(String WardCode);

    /**
     * Three boolean parameters accompany the ward code, choosing which kinds of device are
     * included.
     */
    List<PlayerInfo> selectSelfWardHostDevices(String WardCode, boolean containBed, boolean containHdmi, boolean containCamera);

    List<PlayerInfo> selectSelfWardDevices();
}
