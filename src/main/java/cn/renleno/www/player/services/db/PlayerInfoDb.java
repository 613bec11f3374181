/*
 * Keeps a local SQLite copy of the device directory (the player table and its player_attribute
 * rows) and two kinds of call history: a local call log, and server-side call and answer logs. It
 * also answers the device-lookup queries used when placing calls. Each method that touches the
 * database holds the lock on one shared object, opens the database through DatabaseManager, runs
 * its SQL, and calls closeDatabase in a finally block. Multi-row writes run inside a transaction
 * that commits only when setTransactionSuccessful is reached. Timestamps are stored as
 * yyyyMMddHHmmss text, so a string comparison such as start_time < ? orders them by time. Most
 * failures are logged and returned as false, -1, null or an empty list instead of being thrown.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerInfo;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Single shared implementation of IPlayerInfo; callers obtain it through getPlayerInfoDb and never
 * construct it directly.
 */
public class PlayerInfoDb implements IPlayerInfo {

    /**
     * Context captured from the first getPlayerInfoDb call and kept for the life of the singleton;
     * it is passed to DatabaseManager.getInstance and to SharedPreferencesHelper on every
     * operation.
     */
    private Context context;
    /**
     * Lazily created singleton; stays null until the first getPlayerInfoDb call.
     */
    private static PlayerInfoDb playerInfoDb = null;

    /**
     * Every database method synchronizes on this one object, so open/query/close sequences and
     * multi-statement transactions from different threads run one at a time. Some methods are also
     * declared synchronized, which adds a second lock on the instance itself.
     */
    private Object obj = new Object();//同步操作

    /**
     * Private so that instances come only from getPlayerInfoDb.
     */
    private PlayerInfoDb(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared instance. Only the context passed on the very first call is stored;
     * contexts passed on later calls are ignored.
     */
    public static PlayerInfoDb getPlayerInfoDb(Context context) {
        // The class-level lock makes two threads racing on the first call build only one instance.
        synchronized (PlayerInfoDb.class) {
            if (playerInfoDb == null) {
                playerInfoDb = new PlayerInfoDb(context);
            }
        }

        return playerInfoDb;
    }

    /**
     * Despite the name, this replaces the whole player table: it deletes every row and then
     * inserts each list item, all in one transaction. If any insert throws, the delete rolls back
     * too and the old rows remain. A null list returns false without touching the table. An empty
     * list clears the table. Afterwards the list is also written to SharedPreferences.
     */
    @Override
    public boolean inertOrUpdatePlayerInfoListBatch(List<PlayerInfo> playerInfoList) {
        synchronized (obj) {
            boolean rs = false;
            try {
                // The timestamp is computed once, so every row in the batch receives the same
                // createtime.
                String time = getTime();

                // The return sits inside the try, so the outer finally still calls closeDatabase.
                if(TextUtils.isEmpty(time) || playerInfoList == null){
                    return false;
                }

                // The delete has no WHERE clause: the incoming list is treated as the complete
                // device directory, not as a set of changes.
                String sql_del = " delete from player ";

                String sql = " insert into player( deviceid, name, ip,code, ward_code,ward,room,bed,host_device_id,order_no, createtime ) values(?,?,?,?,?,?,?,?,?,?,?) ";

                // This open is matched by the closeDatabase call in the outer finally block.
                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    // The delete and all the inserts share this transaction, so readers holding
                    // the same lock never see a half-rebuilt table.
                    db.beginTransaction();

                    statement = db.compileStatement(sql_del);
                    statement.executeUpdateDelete();

                    for (PlayerInfo player : playerInfoList) {
                        // The insert statement is compiled for each row and receives eleven bound
                        // parameters in the column order of the SQL.
                        statement = db.compileStatement(sql);
                        // Android's bindString rejects null, so each nullable string field is
                        // stored as "" instead. As a result, readers get "" rather than null for
                        // missing values.
                        statement.bindString(1, player.getDeviceId() == null ? "" : player.getDeviceId());
                        statement.bindString(2, player.getName() == null ? "" : player.getName());
                        statement.bindString(3, player.getIp() == null ? "" : player.getIp());
                        statement.bindString(4, player.getCode() == null ? "" : player.getCode());
                        statement.bindString(5, player.getWardCode() == null ? "" : player.getWardCode());
                        statement.bindString(6, player.getWard() == null ? "" : player.getWard());
                        statement.bindString(7, player.getRoom() == null ? "" : player.getRoom());
                        statement.bindString(8, player.getBed() == null ? "" : player.getBed());
                        statement.bindString(9, player.getHostDeviceId() == null ? "" : player.getHostDeviceId());
                        // order_no is bound as an integer, so ORDER BY order_no in the queries
                        // below sorts numerically.
                        statement.bindLong(10, player.getOrderNo());
                        statement.bindString(11, time);

                        statement.executeInsert();
                    }

                    // Reached only when every insert succeeded. endTransaction commits only if
                    // this flag was set and otherwise rolls back.
                    db.setTransactionSuccessful();

                    // rs becomes true only after the commit flag is set. An exception before this
                    // point leaves rs false.
                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    // endTransaction in finally either commits or rolls back, and it runs even
                    // when an insert throws.
                    db.endTransaction();
                }

                // This call runs after the transaction block whether or not it committed, because
                // the inner catch blocks absorb database errors. Only an exception thrown by this
                // call itself is caught by the outer handlers.
                SharedPreferencesHelper.savePlayerInfo(context, playerInfoList);
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                // Pairs with openDatabase. It also runs after the early return above, where
                // nothing was opened.
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }


    /**
     * Writes one device row with INSERT OR REPLACE. SQLite deletes any existing row that would
     * break a uniqueness constraint and inserts this one. The createtime is the current time.
     * Unlike the batch method, it does not touch the other rows or the SharedPreferences copy. A
     * null player returns false.
     */
    @Override
    public boolean insertOrUpdatePlayerInfo(PlayerInfo player) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time) || player == null){
                    return false;
                }

                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    // A transaction around a single statement; a failure leaves the table as it
                    // was.
                    db.beginTransaction();

                    String sql = " insert or replace into player( deviceid, name, ip,code, ward_code, ward, room, bed,host_device_id,order_no, createtime ) values(?,?,?,?,?,?,?,?,?,?,?) ";
                    statement = db.compileStatement(sql);
                    // As in the batch insert, each null string field is stored as "" because
                    // bindString does not accept null.
                    statement.bindString(1, player.getDeviceId() == null ? "" : player.getDeviceId());
                    statement.bindString(2, player.getName() == null ? "" : player.getName());
                    statement.bindString(3, player.getIp() == null ? "" : player.getIp());
                    statement.bindString(4, player.getCode() == null ? "" : player.getCode());
                    statement.bindString(5, player.getWardCode() == null ? "" : player.getWardCode());
                    statement.bindString(6, player.getWard() == null ? "" : player.getWard());
                    statement.bindString(7, player.getRoom() == null ? "" : player.getRoom());
                    statement.bindString(8, player.getBed() == null ? "" : player.getBed());
                    statement.bindString(9, player.getHostDeviceId() == null ? "" : player.getHostDeviceId());
                    statement.bindLong(10, player.getOrderNo());
                    statement.bindString(11, time);

                    // The row id returned by executeInsert is ignored; success is reported only as
                    // rs.
                    statement.executeInsert();

                    db.setTransactionSuccessful();

                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    db.endTransaction();
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public  synchronized boolean insertLaunchCallLocalLog(CallLocalLog callLog) {
        synchronized (obj) {
            boolean rs = false;

            try {
                String time = getTime();
                // When the timestamp is empty, nothing is written and rs stays false.
                if (!TextUtils.isEmpty(time)) {
                    DatabaseManager.getInstance(context).openDatabase().execSQL("insert into call_local_log( session_id, device_id, name, code, ward_code, ward, room, bed, call_type, call_content, deal_state, is_read, start_time, remark,in_hospital_id ) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{callLog.getSessionId(), callLog.getDeviceId(), callLog.getName(),
                        callLog.getCode(), callLog.getWardCode(), callLog.getWard(), callLog.getRoom(), callLog.getBed(), callLog.getCallType(),
                        callLog.getCallContent(), callLog.getDealState(), callLog.getIsRead(), time, callLog.getRemark(), callLog.getInHospitalId()});
                    rs = true;
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
                // An exception returns false from inside the catch; the finally block still closes
                // the database before the method returns.
                return false;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                return false;
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public List<CallLocalLog> getAllCallLog(int limit, int offset, boolean isShowOnlyHost) {
        synchronized (obj) {
            List<CallLocalLog> players = new ArrayList<>();

            Cursor cursor = null;
            try {
                // The host-only view keeps rows whose code is WM_1 or WM_2; otherwise every row is
                // paged.
                if (isShowOnlyHost) {
                    cursor = DatabaseManager.getInstance(context).openDatabase()
                            .query("call_local_log", null, "code=? or code=?", new String[]{"WM_1","WM_2"}, null, null, "start_time desc", offset + "," + limit);
                } else {
                    cursor = DatabaseManager.getInstance(context).openDatabase()
                            .query("call_local_log", null, null, null, null, null, "start_time desc", offset + "," + limit);
                }

                // Each row becomes a CallLocalLog with a nested PlayerInfo that carries the device
                // fields copied at launch time. The ip and host_device_id columns are not read.
                while (cursor.moveToNext()) {
                    CallLocalLog callLog = new CallLocalLog();
                    callLog.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));

                    PlayerInfo playerInfo = new PlayerInfo();
                    playerInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                    playerInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    playerInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    playerInfo.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
                    playerInfo.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    playerInfo.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    playerInfo.setBed(cursor.getString(cursor.getColumnIndex("bed")));

                    callLog.setPlayer(playerInfo);
                    callLog.setCallContent(cursor.getString(cursor.getColumnIndex("call_content")));
                    // call_type, deal_state and is_read are stored as integers and read back with
                    // getInt.
                    callLog.setCallType(cursor.getInt(cursor.getColumnIndex("call_type")));
                    callLog.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));
                    callLog.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
                    // The three times are parsed with the same yyyyMMddHHmmss pattern that getTime
                    // writes. deal_time and end_time stay NULL in the table until the answer and
                    // hangup updates run.
                    callLog.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
                    callLog.setDealTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("deal_time"))));
                    callLog.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));
                    callLog.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

                    players.add(callLog);
                }
            } catch (Exception e) {
                // Errors are both printed and logged. The partially filled list is still returned
                // from the finally path.
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public boolean updateHangupCallLocalLog(CallLocalLog localLog) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set deal_state= (CASE WHEN deal_state = 0 THEN ? ELSE deal_state END), is_read= (CASE WHEN is_read = 0 THEN ? ELSE is_read END), end_time=? where session_id=?",
                        new Object[]{localLog.getDealState(), localLog.getIsRead(), time, localLog.getSessionId()});

                // execSQL does not report how many rows changed, so rs is true even when no row
                // has this session_id.
                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }


    @Override
    public boolean updateAnswerCallLocalLog(CallLocalLog callLog) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                // The two branches differ only in whether call_content is part of the SET list.
                if(TextUtils.isEmpty(callLog.getCallContent())) {
                    // deal_time comes from a fresh getTime call rather than the checked time
                    // value, so it can fall on the next second.
                    DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set deal_state=?,deal_time=?, is_read=? where session_id=?",
                        new Object[]{callLog.getDealState(), getTime(), callLog.getIsRead(), callLog.getSessionId()});
                }else {
                    DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set call_content=?, deal_state=?,deal_time=?, is_read=? where session_id=?",
                        new Object[]{callLog.getCallContent(), callLog.getDealState(), getTime(), callLog.getIsRead(), callLog.getSessionId()});
                }

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateCallLogRemark(String session,String remark) {
        synchronized (obj) {
            boolean rs = false;

            // This return sits outside the try, so closeDatabase is not called here. That matches
            // the fact that nothing has been opened yet.
            if(TextUtils.isEmpty(remark)){
                return false;
            }

            try {
                DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set remark=? where session_id=?",
                        new Object[]{remark,session});

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateCallLogDealTime(String session, String dealTime){
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set deal_time=? where session_id=?",
                        new Object[]{dealTime, session});

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateCallLogIsRead(String session,int isRead) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set is_read=? where session_id=?",
                    new Object[]{isRead, session});

                rs = true;

            } catch (SQLException e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public List<PlayerInfo> selectToCallDevices(List<String> deviceIds) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
                // The local PlayerInfo decides which implicit query runs; when it is null, the
                // normal-room branch is used.
                PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();

                if (deviceIds == null || deviceIds.isEmpty()) {
                    // The ward is looked up from this device's own player row through the
                    // subquery. If that row is missing, the IN list is empty and no rows come
                    // back.
                    if (localPlayerInfo != null && PlayerCode.isRtcVisitTerminal(localPlayerInfo.getCode())) {  //探视终端
                        cursor = DatabaseManager.getInstance(context).openDatabase().
                                rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code " +
                                                " from player a " +
                                                " where ward_code in (select ward_code from player where deviceid=?) " +
                                                " and code in (?,?,?,?) ",
                                        new String[]{selfDeviceId, "WM_1", "WM_2", "WM_3", "WM_4"});
                    } else if (localPlayerInfo != null && PlayerCode.isRtcOpenDoorTerminal(localPlayerInfo.getCode())) { // 开门机
                        // This branch runs the same query and codes as the previous one.
                        cursor = DatabaseManager.getInstance(context).openDatabase().
                                rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code " +
                                                " from player a " +
                                                " where ward_code in (select ward_code from player where deviceid=?) " +
                                                " and code in (?,?,?,?) ",
                                        new String[]{selfDeviceId, "WM_1", "WM_2", "WM_3", "WM_4"});
                    } else {  //正常room
                        // The system setting decides whether devices flagged is_nursing in
                        // player_attribute are added to the normal-room targets.
                        boolean isCallNursingMac = SystemConfigUtil.isCallNursingMac();
                        if(isCallNursingMac){
                            // The ward restriction sits inside the derived table tmp, so
                            // nursing-flagged devices are still limited to this device's ward. The
                            // LEFT JOIN keeps devices without the attribute, with is_nursing NULL.
                            // The outer WHERE accepts the six ward-wide codes, or WM_8/WM_10 in
                            // this device's room, or is_nursing '1'. DISTINCT removes duplicates
                            // the join could produce.
                            cursor = DatabaseManager.getInstance(context).openDatabase().
                                    rawQuery("select DISTINCT * from (select a.deviceid, a.name, a.ip, a.code,a.room, b.value is_nursing " +
                                                    " from player a LEFT JOIN player_attribute b on a.deviceid = b.deviceid and b.name = 'is_nursing' " +
                                                    " where ward_code in (select ward_code from player where deviceid=?) ) as tmp " +
                                                    " where  ( code in (?,?,?,?,?,?) or (code in (?,?) and room in (select room from player where deviceid=?) )) "+
                                                    " or is_nursing = '1'",
                                            new String[]{selfDeviceId, "WM_1", "WM_2", "WM_11", "WM_7", "WM_3", "WM_4",
                                                    "WM_8", "WM_10", selfDeviceId});
                        }else {
                            // Binds selfDeviceId first for the ward subquery and last for the room
                            // subquery. Between them come the six ward-wide codes, then WM_8 and
                            // WM_10, which match only in this device's room.
                            cursor = DatabaseManager.getInstance(context).openDatabase().
                                    rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code, a.room " +
                                                    " from player a " +
                                                    " where ward_code in (select ward_code from player where deviceid=?) " +
                                                    " and ( code in (?,?,?,?,?,?) or (code in (?,?) and room in (select room from player where deviceid=?) )) ",
                                            new String[]{selfDeviceId, "WM_1", "WM_2", "WM_11", "WM_7", "WM_3", "WM_4",
                                                    "WM_8", "WM_10", selfDeviceId});
                        }

                    }
                } else {
                    // 设备id以占位符绑定，避免拼接进sql
                    StringBuilder deviceIdsJoin = new StringBuilder();
                    // One placeholder and one argument are added per id. A trailing literal ''
                    // closes the list so it never ends in a comma. For example, ids ["a","b"] give
                    // "in (?,?,'')" with args {"a","b"}.
                    String[] args = new String[deviceIds.size()];
                    int index = 0;

                    for (String deviceId : deviceIds) {
                        deviceIdsJoin.append("?,");
                        // String.valueOf turns a null element into the text "null", which is then
                        // matched literally against deviceid.
                        args[index++] = String.valueOf(deviceId);
                    }

                    deviceIdsJoin.append("''");

                    cursor = DatabaseManager.getInstance(context).openDatabase()
                            .rawQuery("select deviceid, name, ip,code from player where deviceid in (" + deviceIdsJoin.toString() + ")", args);
                }

                // Only deviceid, name, ip and code are copied, even when the query also returns
                // room or is_nursing.
                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));

                    // The self check ignores case; the SQL comparisons above are case-sensitive.
                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> resolveDevices(List<String> deviceIds) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
                DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();

                if (deviceIds == null || deviceIds.isEmpty()) {
                    // Returns from inside the try; the finally block still runs closeDatabase.
                    return players;
                }

                // 设备id以占位符绑定，避免拼接进sql
                StringBuilder deviceIdsJoin = new StringBuilder();
                String[] args = new String[deviceIds.size()];
                int index = 0;

                for (String deviceId : deviceIds) {
                    deviceIdsJoin.append("?,");
                    args[index++] = String.valueOf(deviceId);
                }

                deviceIdsJoin.append("''");

                cursor = DatabaseManager.getInstance(context).openDatabase()
                        .rawQuery("select deviceid, name, ip,code from player where deviceid in (" + deviceIdsJoin.toString() + ")", args);

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> selectSelfWardDevices() {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                // If this device has no row, the subquery yields no ward_code and the result is
                // empty.
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select * from player where ward_code in (select ward_code from player where deviceid = ?) and deviceid !=? ",
                                new String[]{selfDeviceId, selfDeviceId});

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }
    
    /**
     * 用于获取所有主机，本病区的排在前面
     *
     */
    @Override
    public List<PlayerInfo> selectAllHostDevices() {
        // The two halves of the UNION ALL select devices coded WM_1 or WM_2 and tag each row
        // playerWard 1 or 0, depending on whether its ward_code is among this device's. Sorting by
        // playerWard descending, then order_no, then ward_code, gives the ordering the method
        // promises. If this device has no row, NOT IN an empty set is true, so every WM_1/WM_2
        // device falls into the 0 half.
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                // Self is excluded in SQL, but rows with an empty ip are kept here, unlike most
                // other lookups.
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select DISTINCT deviceid, name, ip,ward_code,ward ,code, order_no from ( " +
                                        " select deviceid, name, ip,ward_code,ward ,code, order_no, 1 playerWard from player where code in (?,?) and ward_code in (select ward_code from player where deviceid=? ) " +
                                        " union all " +
                                        " select deviceid, name, ip,ward_code,ward ,code, order_no, 0 playerWard from player where code in (?,?) and ward_code not in (select ward_code from player where deviceid=? ) " +
                                        " ) a  where  deviceid!=? order by playerWard desc, order_no, ward_code",
                                new String[]{"WM_1", "WM_2", selfDeviceId,
                                "WM_1", "WM_2", selfDeviceId, selfDeviceId
                                });

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    // order_no is copied so callers can keep the SQL ordering or sort again
                    // themselves.
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
                    players.add(player);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    /**
     * 用于获取探视机列表
     *
     */
    @Override
    public List<PlayerInfo> selectVisitingMachineDevices() {
        // Returns every device coded WM_6 across all wards, except this device, ordered by
        // order_no. Rows with an empty ip are kept.
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select deviceid, name, ip,ward_code,ward , order_no from player where code in (?) and deviceid!=? order by order_no ",
                                new String[]{"WM_6", selfDeviceId});

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
                    players.add(player);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    /**
     * 用于获取走廊中的lcd列表
     *
     */
    @Override
    public List<PlayerInfo> selectToCallCorridorLedList() {
        // Returns devices coded WM_13 whose host_device_id equals this device's id, that is,
        // devices registered under this one. Rows with an empty ip are dropped.
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                // Without an order by clause, rows come back in whatever order SQLite produces.
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where host_device_id = ? and code = ?",
                                new String[]{selfDeviceId, "WM_13"});

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> selectWardForwardDevices(String ward,List<String> deviceIds) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                    if(!TextUtils.isEmpty(ward)) {
                        cursor = DatabaseManager.getInstance(context).openDatabase().
                                rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?) order by  code desc, order_no",
                                        new String[]{ward, "WM_1", "WM_2"});
                    }

                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));

                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setCode(code);
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        // A null deviceIds excludes nothing. contains uses exact, case-sensitive
                        // String equality, unlike the self check above it.
                        if(deviceIds == null || !deviceIds.contains(player.getDeviceId())) {
                            players.add(player);
                        }
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> selectAllDevices() {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where code in (?,?,?,?) order by  code desc, order_no",
                                new String[]{"WM_1", "WM_2", "WM_7", "WM_8"});

                while (cursor.moveToNext()) {
                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> selectBedDevices(String roomId) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                if(!TextUtils.isEmpty(roomId)) {
                    cursor = DatabaseManager.getInstance(context).openDatabase().
                            rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where room in (?) order by  code desc, order_no",
                                    new String[]{roomId});
                }else {
                    cursor = DatabaseManager.getInstance(context).openDatabase().
                            rawQuery("select deviceid, name, ip, ward, code, room, bed, order_no from player where code in (?) order by  bed desc, order_no",
                                    new String[]{"WM_8"});
                }

                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));

                    // This code filter applies to both queries; in the room query, it is the only
                    // thing that limits the result to WM_8.
                    if (code.equals("WM_8")) {
                        PlayerInfo player = new PlayerInfo();
                        player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                        player.setName(cursor.getString(cursor.getColumnIndex("name")));
                        player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                        player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                        player.setCode(code);
                        player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                        player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                        player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                        if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                            players.add(player);
                        }
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public List<PlayerInfo> selectWardVisitedDevices(String ward) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                if(!TextUtils.isEmpty(ward)) {
                    cursor = DatabaseManager.getInstance(context).openDatabase().
                            rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?) order by  code desc, order_no",
                                    new String[]{ward, "WM_8", "WM_12"});
                }

                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));

                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setCode(code);
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }

    @Override
    public PlayerInfo selectByDeviceId(String deviceId) {
        synchronized (obj) {
            PlayerInfo player = null;

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
                cursor = DatabaseManager.getInstance(context).openDatabase()
                        .rawQuery("select deviceid, name, ip,code,ward_code, ward, room, bed, createtime, order_no from player where deviceid = ?", new String[]{deviceId});
                // If several rows match, each one overwrites player, so the last row read is
                // returned.
                while (cursor.moveToNext()) {
                    player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));

                    if(selfDeviceId.equals(player.getDeviceId())){
                        player.setIp(DataProvider.getInstance().getLocalIpAddress());
                    }

                    player.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return player;
        }
    }

    @Override
    public synchronized boolean delete(String deviceId) {
        synchronized (obj) {
            boolean rs = false;
            try {
                DatabaseManager.getInstance(context).openDatabase().execSQL("delete from player where deviceid= ?", new Object[]{deviceId});

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updatePlayerNursingState(PlayerInfo player, boolean flag) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time) || player == null){
                    return false;
                }

                String sql_del = " delete from player_attribute where deviceid=? and name = ? ";

                String sql = " insert into player_attribute( id,deviceid, name, value, createtime  ) values(?,?,?,?,?) ";

                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    db.beginTransaction();

                    statement = db.compileStatement(sql_del);
                    // bindString does not accept null, so a player without a device id makes this
                    // throw and the transaction rolls back, returning false.
                    statement.bindString(1, player.getDeviceId());
                    statement.bindString(2, "is_nursing");

                    statement.executeUpdateDelete();

                    if(flag) {
                        statement = db.compileStatement(sql);
                        // Each insert gets a fresh random UUID as its primary id; the id is not
                        // derived from the device.
                        statement.bindString(1, UUID.randomUUID().toString());
                        statement.bindString(2, player.getDeviceId());
                        statement.bindString(3, "is_nursing");
                        statement.bindString(4, "1");
                        statement.bindString(5, time);

                        statement.executeInsert();
                    }
                    db.setTransactionSuccessful();

                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    db.endTransaction();
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean clearAllPlayerNursingState() {
        synchronized (obj) {
            boolean rs = false;
            try {
                String sql_del = " delete from player_attribute where  name = ? ";

                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    db.beginTransaction();

                    statement = db.compileStatement(sql_del);
                    statement.bindString(1, "is_nursing");

                    statement.executeUpdateDelete();

                    db.setTransactionSuccessful();

                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    db.endTransaction();
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }


    /**
     * Current time as 14 digits in yyyyMMddHHmmss. Text in this fixed-width form sorts in time
     * order, which the start_time < ? comparisons rely on.
     */
    private String getTime() {
        Date date = new Date();
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);

        return rs;
    }

    /**
     * Time d days before now, in the same 14-digit format. Zero or a negative d is replaced by 2:
     * for example d = 0 or d = -3 gives two days back, while d = 30 gives thirty days back.
     */
    private String getBeforeTime(int d) {
        int days = d <= 0 ? 2 : d;

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add with a negative day count rolls month and year boundaries as needed.
        cal.add(Calendar.DAY_OF_MONTH, days * -1);
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());

        return rs;
    }

    @Override
    public synchronized int getUnReadCount() {
        synchronized (obj) {
            int count = -1;
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery("select count(*) from call_local_log where is_read = ? and deal_state = ?",
                                new String[]{String.valueOf(0), String.valueOf(0)});

                // count(*) always yields exactly one row, so the cursor is moved straight to it.
                cursor.moveToFirst();

                count = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return count;
        }
    }

    @Override
    public boolean updateAllCallLogIsRead() {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase().execSQL("update call_local_log set is_read=? where is_read=?",
                    new Object[]{String.valueOf(1), String.valueOf(0)});

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public  synchronized boolean insertLaunchCallServerLog(CallServerLog callServerLog) {
        synchronized (obj) {
            boolean rs = false;

            try {
                String time = getTime();
                if (!TextUtils.isEmpty(time)) {
                    // start_time comes from a second getTime call, not the checked time value.
                    DatabaseManager.getInstance(context).openDatabase().execSQL("insert or replace into wm_rtc_log_call(id,session_id, call_device_id, call_device_name, call_code, call_ward_code, call_room, call_bed, call_content, call_type, deal_state, start_time, in_hospital_id ) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{UUID.randomUUID().toString(), callServerLog.getSessionId(), callServerLog.getCallDeviceId(), callServerLog.getCallDeviceName(), callServerLog.getCallCode(),
                                callServerLog.getCallWardCode(), callServerLog.getCallRoom(), callServerLog.getCallBed(), callServerLog.getCallContent(),
                                callServerLog.getCallType(), 0, getTime(), callServerLog.getInHospitalId()});

                    rs = true;
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
                return false;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                return false;
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateAnswerCallServerLogByVisitBed(CallServerLog callServerLog) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase().
                    execSQL("update wm_rtc_log_call set call_content = ?, in_hospital_id = ? where session_id = ? and flag!=1",
                        new Object[]{callServerLog.getCallContent(), callServerLog.getInHospitalId(), callServerLog.getSessionId()});
                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateAnswerCallServerLog(CallServerLog callServerLog) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if(TextUtils.isEmpty(time)){
                    return false;
                }

                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    db.beginTransaction();

                    String sql = " update wm_rtc_log_call set deal_state = ?, deal_time=? where session_id = ? and deal_time is null";

                    statement = db.compileStatement(sql);
                    // deal_state on the call row is set to the constant 1 here, while the answer
                    // row below takes its deal_state from the caller.
                    statement.bindLong(1, 1L);
                    statement.bindString(2, time);
                    statement.bindString(3, callServerLog.getSessionId());

                    // execute rather than executeUpdateDelete: the number of updated rows is not
                    // checked, so a call row that was already answered still lets the answer row
                    // be inserted.
                    statement.execute();

                    sql = " insert into  wm_rtc_log_answer (id,session_id, answer_device_id, answer_device_name, answer_code, answer_ward_code, answer_room, answer_bed, deal_state, start_time) values (?,?,?,?,?,?,?,?,?,?)";

                    statement = db.compileStatement(sql);
                    statement.bindString(1, UUID.randomUUID().toString());
                    statement.bindString(2, callServerLog.getSessionId());
                    // Each answer field goes through bindString, so a null answer device field
                    // throws and rolls back the whole answer.
                    statement.bindString(3, callServerLog.getAnswerDeviceId());
                    statement.bindString(4, callServerLog.getAnswerDeviceName());
                    statement.bindString(5, callServerLog.getAnswerCode());
                    statement.bindString(6, callServerLog.getAnswerWardCode());
                    statement.bindString(7, callServerLog.getAnswerRoom());
                    statement.bindString(8, callServerLog.getAnswerBed());
                    statement.bindLong(9, callServerLog.getDealState());
                    statement.bindString(10, time);

                    statement.execute();

                    db.setTransactionSuccessful();

                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    db.endTransaction();
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public String getCallContentBySessionId(String sessionId) {
        synchronized (obj) {
            Cursor cursor = null;
            String callContent = null;

            try {
                cursor = DatabaseManager.getInstance(context).openDatabase().rawQuery("select * from wm_rtc_log_call where session_id = ? ", new String[]{sessionId});

                while (cursor.moveToNext()) {
                    callContent = cursor.getString(cursor.getColumnIndex("call_content"));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return callContent;
        }
    }

    @Override
    public boolean updateHangupCallServerLog(CallServerLog callServerLog) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String time = getTime();

                if (TextUtils.isEmpty(time)) {
                    return false;
                }

                DatabaseManager.getInstance(context).openDatabase()
                        .execSQL("update wm_rtc_log_call set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1",
                                new Object[]{callServerLog.getDealState(), time, callServerLog.getSessionId()});

                // With no answer device id, every open answer row of the session is closed; with
                // one, only that device's answer row is.
                if (TextUtils.isEmpty(callServerLog.getAnswerDeviceId())) {

                    DatabaseManager.getInstance(context).openDatabase()
                            .execSQL("update wm_rtc_log_answer set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1",
                                    new Object[]{callServerLog.getDealState(), time, callServerLog.getSessionId()});

                } else {
                    DatabaseManager.getInstance(context).openDatabase()
                            .execSQL("update wm_rtc_log_answer set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1 and answer_device_id = ?",
                                    new Object[]{callServerLog.getDealState(), time, callServerLog.getSessionId(), callServerLog.getAnswerDeviceId()});
                }

                rs = true;

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean updateCallServerLogRemark(String session,String remark)
    {
        synchronized (obj) {
            boolean rs = false;
            if(TextUtils.isEmpty(remark)){
                return false;
            }

            try {
                DatabaseManager.getInstance(context).openDatabase().execSQL("update wm_rtc_log_call set remark=? where session_id=?",
                        new Object[]{remark,session});
                rs = true;
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public List<CallServerLog> selectAllCallServerLog() {
        List<CallServerLog> callLogs = selectAllCallLog();
        List<CallServerLog> answerLogs = selectAllAnswerLog();

        callLogs.addAll(answerLogs);

        return callLogs;
    }

    /**
     * Selects call rows that are closed (flag 1) or started more than one day ago, since
     * getBeforeTime(1) is now minus one day, and marks each as a call log.
     */
    private List<CallServerLog> selectAllCallLog() {
        synchronized (obj) {
            Cursor cursor = null;
            List<CallServerLog> callServerLogs = new ArrayList<CallServerLog>();

            try {
                cursor = DatabaseManager.getInstance(context).openDatabase().rawQuery("select * from wm_rtc_log_call where flag = 1 or start_time < ? ", new String[]{getBeforeTime(1)});

                while (cursor.moveToNext()) {
                    CallServerLog callServerLog = new CallServerLog();
                    callServerLog.setId(cursor.getString(cursor.getColumnIndex("id")));
                    callServerLog.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                    callServerLog.setCallDeviceId(cursor.getString(cursor.getColumnIndex("call_device_id")));
                    callServerLog.setCallDeviceName(cursor.getString(cursor.getColumnIndex("call_device_name")));
                    callServerLog.setCallCode(cursor.getString(cursor.getColumnIndex("call_code")));
                    callServerLog.setCallWardCode(cursor.getString(cursor.getColumnIndex("call_ward_code")));
                    callServerLog.setCallRoom(cursor.getString(cursor.getColumnIndex("call_room")));
                    callServerLog.setCallBed(cursor.getString(cursor.getColumnIndex("call_bed")));
                    callServerLog.setCallContent(cursor.getString(cursor.getColumnIndex("call_content")));
                    callServerLog.setCallType(cursor.getInt(cursor.getColumnIndex("call_type")));
                    callServerLog.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));
                    callServerLog.setInHospitalId(cursor.getString(cursor.getColumnIndex("in_hospital_id")));
                    callServerLog.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

                    // Times are parsed with the same 14-digit pattern used when they were written.
                    callServerLog.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
                    callServerLog.setDealTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("deal_time"))));
                    callServerLog.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));

                    // This marker decides, in deleteCallServerLog, that the row is deleted from
                    // wm_rtc_log_call.
                    callServerLog.setCallLog(true);

                    callServerLogs.add(callServerLog);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return callServerLogs;
        }
    }

    /**
     * Selects answer rows that are closed or started more than one day ago. Only answer-side
     * fields, deal_state, start_time and end_time are filled in; deal_time and remark are not
     * read.
     */
    private List<CallServerLog> selectAllAnswerLog() {
        synchronized (obj) {
            Cursor cursor = null;
            List<CallServerLog> callServerLogs = new ArrayList<CallServerLog>();

            try {
                cursor = DatabaseManager.getInstance(context).openDatabase().rawQuery("select * from wm_rtc_log_answer where flag = 1 or start_time < ? ", new String[]{getBeforeTime(1)});

                while (cursor.moveToNext()) {
                    CallServerLog callServerLog = new CallServerLog();
                    callServerLog.setId(cursor.getString(cursor.getColumnIndex("id")));
                    callServerLog.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                    callServerLog.setAnswerDeviceId(cursor.getString(cursor.getColumnIndex("answer_device_id")));
                    callServerLog.setAnswerDeviceName(cursor.getString(cursor.getColumnIndex("answer_device_name")));
                    callServerLog.setAnswerCode(cursor.getString(cursor.getColumnIndex("answer_code")));
                    callServerLog.setAnswerWardCode(cursor.getString(cursor.getColumnIndex("answer_ward_code")));
                    callServerLog.setAnswerRoom(cursor.getString(cursor.getColumnIndex("answer_room")));
                    callServerLog.setAnswerBed(cursor.getString(cursor.getColumnIndex("answer_bed")));
                    callServerLog.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));

                    callServerLog.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
                    callServerLog.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));

                    // Marks the row as an answer so that deleteCallServerLog deletes it from
                    // wm_rtc_log_answer.
                    callServerLog.setCallLog(false);

                    callServerLogs.add(callServerLog);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return callServerLogs;
        }
    }

    @Override
    public boolean deleteCallServerLog(List<CallServerLog> callServerLogList) {
        synchronized (obj) {
            boolean rs = false;
            try {
                if (callServerLogList != null && callServerLogList.size() > 0) {
                    String sql_call = " delete from wm_rtc_log_call  where id = ? ";
                    String sql_answer = " delete from wm_rtc_log_answer  where id = ? ";

                    SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                    SQLiteStatement statement = null;
                    try {
                        db.beginTransaction();

                        for (CallServerLog log : callServerLogList) {

                            // Rows built by selectAllCallLog carry true and rows from
                            // selectAllAnswerLog carry false, so each id is deleted from the table
                            // it was read from.
                            if (log.isCallLog()) {
                                statement = db.compileStatement(sql_call);
                            } else {
                                statement = db.compileStatement(sql_answer);
                            }

                            // An id that matches no row deletes nothing and does not fail the
                            // batch.
                            statement.bindString(1, log.getId());
                            statement.executeUpdateDelete();
                        }

                        db.setTransactionSuccessful();

                        rs = true;
                    } catch (SQLException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception e2) {
                            }
                        }
                        db.endTransaction();
                    }
                }

            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public boolean deleteExpireData() {
        synchronized (obj) {
            boolean rs = false;
            try {
                String sql_local_log = " delete from call_local_log  where start_time < ? ";

                String sql_server_call_log = " delete from wm_rtc_log_call  where start_time < ? ";
                String sql_server_answer_log = " delete from wm_rtc_log_answer  where start_time < ? ";

                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                SQLiteStatement statement = null;
                try {
                    db.beginTransaction();

                    statement = db.compileStatement(sql_local_log);
                    // The cutoff is computed separately for each statement, and the two 7-day
                    // cutoffs may differ by a second.
                    statement.bindString(1, getBeforeTime(30));
                    statement.executeUpdateDelete();

                    statement = db.compileStatement(sql_server_call_log);
                    statement.bindString(1, getBeforeTime(7));
                    statement.executeUpdateDelete();

                    statement = db.compileStatement(sql_server_answer_log);
                    statement.bindString(1, getBeforeTime(7));
                    statement.executeUpdateDelete();

                    db.setTransactionSuccessful();

                    rs = true;
                } catch (SQLException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e2) {
                        }
                    }
                    db.endTransaction();
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                DatabaseManager.getInstance(context).closeDatabase();
            }

            return rs;
        }
    }

    @Override
    public List<PlayerInfo> selectSelfWardHostDevices(String wardCode, boolean isPlayerAvcHost, boolean isPlayerAvcHost1,  boolean isPlayerAvcBed) {
        synchronized (obj) {
            List<PlayerInfo> players = new ArrayList<PlayerInfo>();

            Cursor cursor = null;
            try {
                // check is current caller;
                String selfDeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();

                if(!TextUtils.isEmpty(wardCode)) {
                    // Each branch covers one combination of the three flags, seven in all, and
                    // binds the matching codes after wardCode.
                    if (isPlayerAvcHost && !isPlayerAvcHost1 && !isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_1"});
                    } else if (!isPlayerAvcHost && isPlayerAvcHost1 && !isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_2"});
                    } else if (!isPlayerAvcHost && !isPlayerAvcHost1 && isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_8"});
                    } else if (isPlayerAvcHost && isPlayerAvcHost1 && !isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_1", "WM_2"});
                    } else if (isPlayerAvcHost && !isPlayerAvcHost1 && isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_1", "WM_8"});
                    } else if (!isPlayerAvcHost && isPlayerAvcHost1 && isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_2", "WM_8"});
                    } else if (isPlayerAvcHost && isPlayerAvcHost1 && isPlayerAvcBed) {
                        cursor = DatabaseManager.getInstance(context).openDatabase()
                                .rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no from player where ward_code = ? and code in (?,?,?) order by  code desc, order_no, name",
                                        new String[]{wardCode, "WM_1", "WM_2", "WM_8"});
                    }
                }

                // The same row mapping is used whichever code combination was queried.
                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));

                    PlayerInfo player = new PlayerInfo();
                    player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
                    player.setCode(code);
                    player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
                    player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));

                    if (!TextUtils.isEmpty(player.getIp()) && !selfDeviceId.equalsIgnoreCase(player.getDeviceId())) {
                        players.add(player);
                    }
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.getInstance(context).closeDatabase();
            }

            return players;
        }
    }
}
