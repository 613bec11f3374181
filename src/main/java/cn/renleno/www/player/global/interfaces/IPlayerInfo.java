/*
 * Declares storage-style operations over PlayerInfo device records and two call-log record types,
 * CallLocalLog and CallServerLog. Most write operations return a boolean flag, the select methods
 * return lists of PlayerInfo, and selectByDeviceId returns a single record. Each log type has an
 * insert-on-launch method plus separate answer and hangup update methods. Several queries narrow
 * devices by ward code, a list of ids or boolean flags.
 */
package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.services.rtc.model.CallServerLog;

import java.util.List;

public interface IPlayerInfo {
    /**
     * The result is only a success flag, not a count of affected records, like most mutators here.
     */
    boolean clearAllPlayerNursingState();

    int getUnReadCount();

    /**
     * isRead is an int here but a boolean in getAllCallLog, so keep both forms in mind when
     * mapping values.
     */
    boolean updateCallLogIsRead(String callLogId, int isRead);

    /**
     * dealTime is passed as a String, so its format is agreed between caller and implementation
     * rather than by the type.
     */
    boolean updateCallLogDealTime(String callLogId, String dealTime);

    boolean updateCallLogRemark(String callLogId, String remark);

    /**
     * Same parameter types as updateCallLogRemark; only the name says which log is targeted, so a
     * swapped call still compiles.
     */
    boolean updateCallServerLogRemark(String callLogId, String remark);

    boolean updateAllCallLogIsRead();

    boolean deleteExpireData();

    /**
     * 根据队列号，删除数据
     * @param callLogId
     * @return
     */
    boolean delete(String callLogId);

    /**
     * 插入或更新状态数据
     * @param playerInfoList
     * @return
     */
    boolean inertOrUpdatePlayerInfoListBatch(List<PlayerInfo> playerInfoList);

    /**
     * 插入呼叫数据到本地呼叫记录
     * @param callLocalLog
     */
    boolean insertLaunchCallLocalLog(CallLocalLog callLocalLog);

    /**
     * 更新本地呼叫的视频号
     * @param callLocalLog
     * @return
     */
    boolean updateAnswerCallLocalLog(CallLocalLog callLocalLog);

    /**
     * 更新本地呼叫的挂断数据
     * @param callLocalLog
     * @return
     */
    boolean updateHangupCallLocalLog(CallLocalLog callLocalLog);

    /**
     * 插入或更新状态列表
     * @param playerInfo
     */
    boolean insertOrUpdatePlayerInfo(PlayerInfo playerInfo);

    /***
     * 根据设备编号返回一个设备详情
     * @param deviceId
     * @return
     */
    PlayerInfo selectByDeviceId(String deviceId);

    /**
     * 插入呼叫数据到服务器呼叫记录
     * @param callServerLog
     */
    boolean insertLaunchCallServerLog(CallServerLog callServerLog);

    /**
     * 更新服务端呼叫的视频号
     * @param callServerLog
     * @return
     */
    boolean updateAnswerCallServerLog(CallServerLog callServerLog);

    /**
     * 更新服务端呼叫的视频号
     * @param callServerLog
     * @return
     */
    boolean updateAnswerCallServerLogByVisitBed(CallServerLog callServerLog);

    /**
     * 更新服务端呼叫的挂断数据
     * @param callServerLog
     * @return
     */
    boolean updateHangupCallServerLog(CallServerLog callServerLog);

    /**
     * 返回呼叫记录
     */
    List<CallLocalLog> getAllCallLog(int pageNumber, int pageSize, boolean isRead);


    /**
     * 返回指定范围内有查看病床权限的病床集合
     * @param visitBeds
     * @return
     */
    List<PlayerInfo> selectWardForwardDevices(String wardCode, List<String> visitBeds);

    /**
     * 返回所有状态数据
     * @return 所有对象的状态类型集合
     */
    List<PlayerInfo> selectAllDevices();

    List<PlayerInfo> selectAllHostDevices();
    /**
     * 返回新版门灯和走廊大屏待呼叫的为呼叫状态的病床信息
     * @param callLocalLogList
     */
    List<PlayerInfo> selectToCallDevices(List<String> callLocalLogList);
    /**
     * 返回巡视老人操作机呼叫数据
     */
    List<PlayerInfo> selectVisitingMachineDevices();

    /**
     * 返回本病区需操作的床位信息
     */
    List<PlayerInfo> selectSelfWardDevices();

    /**
     * Three booleans in a row are not told apart by the compiler, so pass them in the order
     * install_cradle, install_vicinage, basedOnWard.
     */
    List<PlayerInfo> selectSelfWardHostDevices(String wardCode, boolean install_cradle, boolean install_vicinage, boolean basedOnWard);

    /**
     * 返回指定病床类型数据
     * @return 所有对象的状态类型集合
     */
    List<PlayerInfo> selectBedDevices(String isBed);

    /**
     * Per-record counterpart of clearAllPlayerNursingState, with isNursing giving the state to
     * apply.
     */
    boolean updatePlayerNursingState(PlayerInfo playerInfo, boolean isNursing);

    /**
     * 根据屏幕号返回通话内容
     *
     * @param data 屏幕号
     * @return
     */
    String getCallContentBySessionId(String data);

    /**
     * Takes a list of ids, where selectByDeviceId looks up a single one.
     */
    List<PlayerInfo> resolveDevices(List<String> deviceIds);

    /**
     * 选择新版门灯对应的服务器呼叫记录中，呼叫方式为呼叫的病床
     *
     * @return
     */
    List<PlayerInfo> selectToCallCorridorLedList();

    /**
     * 删除指定条目的服务器呼叫记录
     * @return
     */
    boolean deleteCallServerLog(List<CallServerLog> list);

    /**
     * 查询所有的服务器呼叫记录
     *
     * @return
     */
    List<CallServerLog> selectAllCallServerLog();

    /**
     * Takes a wardCode, as selectSelfWardHostDevices and selectWardForwardDevices do.
     */
    List<PlayerInfo> selectWardVisitedDevices(String wardCode);
}
