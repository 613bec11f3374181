/*
 * Stores the directory of devices in the "player" table and keeps call records in call_local_log,
 * wm_rtc_log_call, wm_rtc_log_answer and a per-device player_attribute table, all through the
 * shared handle from DatabaseManager. Each data method locks obj, opens the database, runs its
 * SQL, logs any exception through PlayerLogWriter instead of throwing it, and calls closeDatabase
 * in a finally block. Writes report success as a boolean, and list queries return an empty list
 * when they fail. Timestamps are fixed-width yyyyMMddHHmmss text from getTime and getBeforeTime,
 * so comparing start_time as strings follows time order. Most device lookups drop rows without an
 * ip and the row of the local device, whose id comes from DataProvider.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.global.interfaces.IPlayerInfo;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.services.rtc.model.CallServerLog;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Gives BaseTable the name and the create and drop SQL of the player table through the getters
 * near the end, and implements the IPlayerInfo queries and writes on top of the shared database.
 */
public class PlayerInfoTable extends BaseTable implements IPlayerInfo{
	// 表名
	public static final String player_name = "player";
		
	
	//建表sql
	public static final String player_create = "CREATE TABLE IF NOT EXISTS player " +
											   "(deviceid varchar(50) primary key, " +
											   "name varchar(50), " +
											   "ip varchar(50), " +
											   "code varchar(50), " +
											   " ward_code varchar(50)," +
	                                           "ward varchar(100), " +
											   "room varchar(30), " +
	                                           "bed varchar(100), " +
											   "host_device_id varchar(50), " +
											   "order_no integer, " +
											   "createtime varchar(20) )";
	
	//删表sql
	public static final String player_drop = "DROP TABLE IF EXISTS player";
	
	//查询表所有字段
	public static final String player_selectallfields = "select deviceid, name, ip,code,  ward_code," +
														 "ward,room,bed,host_device_id, " +
														 "order_no, createtime from player where deviceid != deviceid";
	
	/**
	 * Monitor that every data method below synchronizes on, so that reads and writes made through
	 * this instance run one at a time. Methods that are also declared synchronized take the
	 * instance monitor first and then this one.
	 */
	private Object obj = new Object();

	//获取实例
	public static PlayerInfoTable getInstance(Context context){
		PlayerInfoTable channelTable = (PlayerInfoTable)BaseTable.getInstance(PlayerInfoTable.class.getName());
		return channelTable;
	}
	
	@Override
	public boolean inertOrUpdatePlayerInfoListBatch(List<PlayerInfo> list){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				// A null list or an empty time string skips all work and leaves result false.
				if(!TextUtils.isEmpty(currentTime) && list != null){
					String sql_del = " delete from " + player_name + " ";
					String sql = " insert into " + player_name +
							"( deviceid, name, ip,code, ward_code," +
							"ward,room,bed,host_device_id," +
							"order_no, createtime ) values(?,?,?,?,?,?,?,?,?,?,?) ";
					SQLiteStatement statement = null;
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					try {
						db.beginTransaction();
						// The delete runs inside the same transaction as the inserts, so a
						// rollback also restores the rows it removed.
						statement = db.compileStatement(sql_del);
						statement.executeUpdateDelete();
						for(PlayerInfo bean : list){
							// Parameter indexes start at 1 and follow the column order of the
							// insert, from deviceid at 1 to createtime at 11.
							int i = 1;
							statement = db.compileStatement(sql);
							// Android's bindString throws on null, so each null getter value is
							// stored as an empty string. A bean with no deviceId is therefore
							// stored under the key "".
							statement.bindString(i++, bean.getDeviceId() == null ? "" : bean.getDeviceId());
							statement.bindString(i++, bean.getName() == null ? "" : bean.getName());
							statement.bindString(i++, bean.getIp() == null ? "" : bean.getIp());
							statement.bindString(i++, bean.getCode() == null ? "" : bean.getCode());
							statement.bindString(i++, bean.getWardCode() == null ? "" : bean.getWardCode());
							statement.bindString(i++, bean.getWard() == null ? "" : bean.getWard());
							statement.bindString(i++, bean.getRoom() == null ? "" : bean.getRoom());
							statement.bindString(i++, bean.getBed() == null ? "" : bean.getBed());
							statement.bindString(i++, bean.getHostDeviceId() == null ? "" : bean.getHostDeviceId());
							statement.bindLong(i++, bean.getOrderNo());
							// One timestamp is taken before the loop, so every row of the batch
							// carries an identical createtime.
							statement.bindString(i++, currentTime);
							statement.executeInsert();
						}
						// Reached only when every insert returned without exception. Without this
						// mark, endTransaction discards the delete and all inserts.
						db.setTransactionSuccessful();
						result = true;
					} catch (SQLException e) {
						PlayerLogWriter.getLogWriter().log(e);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						try {
							if(statement != null)
								statement.close();
						} catch (Exception e) {
						}
						// Commits when the transaction was marked successful and rolls back
						// otherwise. It runs after the statement is closed, in the finally block,
						// so the transaction is ended on every path.
						db.endTransaction();
					}
					
					// Runs even when the transaction rolled back, because the inner catch blocks
					// absorb the failure.
					PlayerInfoPreferences.savePlayerInfo(context, list);
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			
			return result;
		}
	}
	
	
	@Override
	public boolean insertOrUpdatePlayerInfo(PlayerInfo player){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime) && player != null){
					SQLiteStatement statement = null;
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					try {
						db.beginTransaction();
						String sql = " insert or replace into " + player_name +
								"( deviceid, name, ip,code, ward_code," +
								"ward, room, bed,host_device_id," +
								"order_no, createtime ) values(?,?,?,?,?,?,?,?,?,?,?) ";
						int i = 1;
						statement = db.compileStatement(sql);
						statement.bindString(i++, player.getDeviceId() == null ? "" : player.getDeviceId());
						statement.bindString(i++, player.getName() == null ? "" : player.getName());
						statement.bindString(i++, player.getIp() == null ? "" : player.getIp());
						statement.bindString(i++, player.getCode() == null ? "" : player.getCode());
						statement.bindString(i++, player.getWardCode() == null ? "" : player.getWardCode());
						statement.bindString(i++, player.getWard() == null ? "" : player.getWard());
						statement.bindString(i++, player.getRoom() == null ? "" : player.getRoom());
						statement.bindString(i++, player.getBed() == null ? "" : player.getBed());
						statement.bindString(i++, player.getHostDeviceId() == null ? "" : player.getHostDeviceId());
						statement.bindLong(i++, player.getOrderNo());
						statement.bindString(i++, currentTime);
						statement.executeInsert();
						// Marks the single insert for commit. Any exception before this point
						// leaves the transaction to roll back in endTransaction below.
						db.setTransactionSuccessful();
						result = true;
					} catch (SQLException e) {
						PlayerLogWriter.getLogWriter().log(e);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						try {
							if(statement != null)
								statement.close();
						} catch (Exception e) {
						}
						db.endTransaction();
					}
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			
			return result;
		}
	}
	
	
	@Override
	public synchronized boolean insertLaunchCallLocalLog(CallLocalLog localLog){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("insert into call_local_log(" +
							" session_id, device_id, name, code, ward_code, ward, room, bed," +
							" call_type, call_content, deal_state, is_read, start_time, remark," +
							"in_hospital_id ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
							localLog.getSessionId(), localLog.getDeviceId(), localLog.getName(), localLog.getCode(), localLog.getWardCode(),
							localLog.getWard(), localLog.getRoom(), localLog.getBed(), localLog.getCallType(), localLog.getCallContent(),
							localLog.getDealState(), localLog.getIsRead(), currentTime, localLog.getRemark(), localLog.getInHospitalId()});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<CallLocalLog> getAllCallLog(int limit, int offset, boolean isShowOnlyHost){
		
		synchronized (obj) {
			List<CallLocalLog> result = new ArrayList<CallLocalLog>();
			Cursor cursor = null;
			try {
				// With isShowOnlyHost set, only rows whose code is "6-101" or "6-102" are listed.
				if(isShowOnlyHost){
					String selection = "code=? or code=?";
					String[] selectionArgs = new String[]{"6-101", "6-102"};
					// SQLite reads "LIMIT a,b" as skip a, take b. For example, offset 20 and limit
					// 10 give "20,10", which is the 21st to 30th newest rows.
					cursor = DatabaseManager.getInstance().openDatabase().query("call_local_log", null, selection, selectionArgs, null, null, "start_time desc", offset + "," + limit);
				} else {
					cursor = DatabaseManager.getInstance().openDatabase().query("call_local_log", null, null, null, null, null, "start_time desc", offset + "," + limit);
				}
				while (cursor.moveToNext()) {
					CallLocalLog callLog = new CallLocalLog();
					callLog.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
					
					PlayerInfo player = new PlayerInfo();
					player.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
					player.setName(cursor.getString(cursor.getColumnIndex("name")));
					player.setCode(cursor.getString(cursor.getColumnIndex("code")));
					player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
					player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
					player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
					player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
					
					callLog.setPlayer(player);
					
					callLog.setCallContent(cursor.getString(cursor.getColumnIndex("call_content")));
					callLog.setCallType(cursor.getInt(cursor.getColumnIndex("call_type")));
					callLog.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));
					callLog.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
					// The three time columns are parsed back with the same yyyyMMddHHmmss pattern
					// that getTime writes.
					callLog.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
					callLog.setDealTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("deal_time"))));
					callLog.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));
					callLog.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					
					result.add(callLog);
				}
			} catch (Exception e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if(cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateHangupCallLocalLog(CallLocalLog localLog){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					// The parameters are bound in the order the placeholders appear: deal_state,
					// is_read, end_time, session_id.
					DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
							" set deal_state= (CASE WHEN deal_state = 0 THEN ? ELSE deal_state END), is_read= (CASE WHEN is_read = 0 THEN ? ELSE is_read END), end_time=?" +
							" where session_id=?", new Object[]{localLog.getDealState(), localLog.getIsRead(), currentTime, localLog.getSessionId()});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateAnswerCallLocalLog(CallLocalLog localLog){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					// An empty call content leaves the stored call_content as it is. Otherwise the
					// new content overwrites it in the same statement.
					if(TextUtils.isEmpty(localLog.getCallContent())){
						DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
								" set deal_state=?,deal_time=?, is_read=? where session_id=?", new Object[]{localLog.getDealState(), getTime(), localLog.getIsRead(), localLog.getSessionId()});
					} else {
						DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
								" set call_content=?, deal_state=?,deal_time=?, is_read=? where session_id=?", new Object[]{localLog.getCallContent(), localLog.getDealState(), getTime(), localLog.getIsRead(), localLog.getSessionId()});
					}
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateCallLogRemark(String session, String remark){
		synchronized (obj) {
			if(TextUtils.isEmpty(remark)){
				return false;
			}
			
			boolean result = false;
			try {
				DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
						" set remark=? where session_id=?", new Object[]{remark, session});
				result = true;
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateCallLogDealTime(String session, String dealTime){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
							" set deal_time=? where session_id=?", new Object[]{dealTime, session});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateCallLogIsRead(String session, int isRead){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
							" set is_read=? where session_id=?", new Object[]{isRead, session});
					result = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateAllCallLogIsRead(){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("update call_local_log" +
							" set is_read=? where is_read=?", new Object[]{String.valueOf(1), String.valueOf(0)});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public synchronized int getUnReadCount(){
		synchronized (obj) {
			Cursor cursorForCount = null;
			int count = -1;
			try {
				cursorForCount = DatabaseManager.getInstance().openDatabase().rawQuery(
								"select count(*) from call_local_log " +
								"where is_read = ? and deal_state = ?", new String[] { String.valueOf(0), String.valueOf(0) });
				cursorForCount.moveToFirst();
				count = cursorForCount.getInt(0);
			} catch (Exception e) {
				e.printStackTrace();
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursorForCount != null)
					cursorForCount.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return count;
		}
	}
	
	@Override
	public List<PlayerInfo> selectToCallDevices(List<String> list){
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				PlayerInfo local = DataProvider.getInstance().getLocalPlayerInfo();
				
				// Builds one "?" per requested id and then a last "?" bound to "", so the IN list
				// never ends in a comma. For example, ids A and B give "?,?,?" with the arguments
				// A, B and "". The extra "" matches only a row stored with an empty deviceid.
				if(list != null && !list.isEmpty()){//按指定设备呼叫
					StringBuilder  queryList = new StringBuilder();
					List<String> args = new ArrayList<String>();
					for(String value : list){
						queryList.append("?,");
						args.add(String.valueOf(value));
					}
					queryList.append("?");
					args.add("");
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip,code from player where deviceid in (" + queryList.toString()  + ")", args.toArray(new String[0]));
				} else if (local != null && PlayerCode.isRtcVisitTerminal(local.getCode())){ //走访终端
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code " +
							" from player a " +
							" where ward_code in (select ward_code from player where deviceid=?) " +
							" and code in (?,?,?,?) ", new String[]{deviceId, "6-101", "6-102", "6-103", "6-104"});
				}  else if (local != null && PlayerCode.isRtcOpenDoorTerminal(local.getCode())){ //开门终端
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code " +
							" from player a " +
							" where ward_code in (select ward_code from player where deviceid=?) " +
							" and code in (?,?,?,?) ", new String[]{deviceId, "6-101", "6-102", "6-103", "6-104"});
				} else if(SystemConfigUtil.isCallNursingMac()){//护理呼叫：同病区指定类型设备、同房间设备及标记了护理的设备
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select DISTINCT * from " +
							"(select a.deviceid, a.name, a.ip, a.code,a.room, b.value is_nursing from player a " +
							" LEFT JOIN player_attribute b on a.deviceid = b.deviceid and b.name = 'is_nursing' " +
							" where ward_code in (select ward_code from player where deviceid=?) ) as tmp " +
							" where  ( code in (?,?,?,?,?,?) or (code in (?,?) and room in (select room from player where deviceid=?) ))  or is_nursing = '1'" , 
							new String[]{deviceId, "6-101", "6-102", "6-111", "6-107", "6-103", "6-104", "6-108", "6-110", deviceId});
				} else { //其他：同病区指定类型设备及同房间设备
					// Same as the nursing branch without the attribute join: the six listed codes
					// in the ward, plus "6-108" and "6-110" devices in the local device's room.
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select DISTINCT a.deviceid, a.name, a.ip, a.code, a.room " +
							" from player a " +
							" where ward_code in (select ward_code from player where deviceid=?) " +
							" and ( code in (?,?,?,?,?,?) or (code in (?,?) and room in (select room from player where deviceid=?) )) ", new String[]{deviceId, "6-101", "6-102", "6-111", "6-107", "6-103", "6-104", "6-108", "6-110", deviceId});
				}
				
				
				
				while (cursor.moveToNext()) {
					PlayerInfo player = new PlayerInfo();
					player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
					player.setName(cursor.getString(cursor.getColumnIndex("name")));
					player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					player.setCode(cursor.getString(cursor.getColumnIndex("code")));
					// Drops rows with no ip and the local device itself. The comparison ignores
					// case, so an id that differs only in letter case also counts as the local
					// device.
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectSelfWardDevices(){//选择同病区内的其他设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from player " +
						" where ward_code in (select ward_code from player where deviceid = ?) and deviceid !=? ", new String[]{deviceId, deviceId});
				while (cursor.moveToNext()) {
					PlayerInfo player = new PlayerInfo();
					player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
					player.setName(cursor.getString(cursor.getColumnIndex("name")));
					player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectAllHostDevices(){//选择所有主机，同病区的排在前
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				// DISTINCT runs over the outer columns only, which leave out playerWard.
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select DISTINCT deviceid, name, ip,ward_code,ward ,code, order_no from " +
						" ( select deviceid, name, ip,ward_code,ward ,code, order_no, 1 playerWard from player where code in (?,?) and ward_code in (select ward_code from player where deviceid=? ) " +
						" union all " +
						"select deviceid, name, ip,ward_code,ward ,code, order_no, 0 playerWard from player where code in (?,?) and ward_code not in (select ward_code from player where deviceid=? ) ) a " +
						" where  deviceid!=? " +
						" order by playerWard desc, order_no, ward_code", new String[]{"6-101", "6-102", deviceId, "6-101", "6-102", deviceId, deviceId});
				while (cursor.moveToNext()) {
					PlayerInfo player = new PlayerInfo();
					player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
					player.setName(cursor.getString(cursor.getColumnIndex("name")));
					player.setCode(cursor.getString(cursor.getColumnIndex("code")));
					player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
					player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
					player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
					
					result.add(player);
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectVisitingMachineDevices(){//选择所有走访机，按order_no排序
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip,ward_code,ward , order_no from player" +
						" where code in (?) and deviceid!=? order by order_no ", new String[]{"6-106", deviceId});
				while (cursor.moveToNext()) {
					PlayerInfo player = new PlayerInfo();
					player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
					player.setName(cursor.getString(cursor.getColumnIndex("name")));
					player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					player.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
					player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
					player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
					result.add(player);
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectToCallCorridorLedList(){
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
						" from player where host_device_id = ? and code = ?", new String[]{deviceId, "6-113"});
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
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectWardForwardDevices(String wardCode, List<String> filterList){//选择指定病区内的主机，排除filterList中的设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				if(!TextUtils.isEmpty(wardCode)){
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
							" from player where ward_code = ? and code in (?,?) order by  code desc, order_no", new String[]{wardCode, "6-101", "6-102"});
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
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						if(filterList == null || !filterList.contains(player.getDeviceId())){
							result.add(player);
						}
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectAllDevices(){//选择所有指定类型的设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
						" from player where code in (?,?,?,?) order by  code desc, order_no", new String[]{"6-101", "6-102", "6-107", "6-108"});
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
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectSelfWardHostDevices(String wardCode, boolean isPlayerAvcHost, boolean isPlayerAvcHost1, boolean isPlayerAvcBed){//按所选类型查询指定病区内的设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				if(!TextUtils.isEmpty(wardCode)){
					if(isPlayerAvcHost && !isPlayerAvcHost1 && !isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?) order by  code desc, order_no, name", new String[]{wardCode, "6-101"});
					} else if(!isPlayerAvcHost && isPlayerAvcHost1 && !isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?) order by  code desc, order_no, name", new String[]{wardCode, "6-102"});
					} else if(!isPlayerAvcHost && !isPlayerAvcHost1 && isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?) order by  code desc, order_no, name", new String[]{wardCode, "6-108"});
					} else if(isPlayerAvcHost && isPlayerAvcHost1 && !isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name", new String[]{wardCode, "6-101", "6-102"});
					} else if(isPlayerAvcHost && !isPlayerAvcHost1 && isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name", new String[]{wardCode, "6-101", "6-108"});
					} else if(!isPlayerAvcHost && isPlayerAvcHost1 && isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?,?) order by  code desc, order_no, name", new String[]{wardCode, "6-102", "6-108"});
					} else if(isPlayerAvcHost && isPlayerAvcHost1 && isPlayerAvcBed){
						cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
								" from player where ward_code = ? and code in (?,?,?) order by  code desc, order_no, name", new String[]{wardCode, "6-101", "6-102", "6-108"});
					}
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
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectBedDevices(String code){//选择床头屏设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				if(!TextUtils.isEmpty(code)){
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
							" from player where room in (?) order by  code desc, order_no", new String[]{code});
				} else {
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed, order_no" +
							" from player where code in (?) order by  bed desc, order_no", new String[]{"6-108"});
				}
				while (cursor.moveToNext()) {
					// Despite its name, bed holds the value of the code column, and that value is
					// what is compared and stored with setCode.
					String bed = cursor.getString(cursor.getColumnIndex("code"));
					if(bed.equals("6-108")){
						PlayerInfo player = new PlayerInfo();
						player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
						player.setName(cursor.getString(cursor.getColumnIndex("name")));
						player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
						player.setWard(cursor.getString(cursor.getColumnIndex("ward")));
						player.setCode(bed);
						player.setRoom(cursor.getString(cursor.getColumnIndex("room")));
						player.setBed(cursor.getString(cursor.getColumnIndex("bed")));
						player.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
						if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
							result.add(player);
						}
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> selectWardVisitedDevices(String wardCode){//选择指定病区内的指定类型设备
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				if(!TextUtils.isEmpty(wardCode)){
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip, ward, code, room, bed,order_no" +
							" from player where ward_code = ? and code in (?,?) order by  code desc, order_no", new String[]{wardCode, "6-108", "6-112"});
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
					if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
						result.add(player);
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public List<PlayerInfo> resolveDevices(List<String> list){
		synchronized (obj) {
			List<PlayerInfo> result = new ArrayList<PlayerInfo>();
			Cursor cursor = null;
			try {
				String deviceId = DataProvider.getInstance().getDeviceId();
				DataProvider.getInstance().getLocalPlayerInfo();
				
				if(list != null && !list.isEmpty()){
					StringBuilder  queryList = new StringBuilder();
					List<String> args = new ArrayList<String>();
					for(String value : list){
						queryList.append("?,");
						args.add(String.valueOf(value));
					}
					queryList.append("?");
					args.add("");
					cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip,code from player where deviceid in (" + queryList.toString()  + ")", args.toArray(new String[0]));
					while (cursor.moveToNext()) {
						PlayerInfo player = new PlayerInfo();
						player.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
						player.setName(cursor.getString(cursor.getColumnIndex("name")));
						player.setIp(cursor.getString(cursor.getColumnIndex("ip")));
						player.setCode(cursor.getString(cursor.getColumnIndex("code")));
						if(!TextUtils.isEmpty(player.getIp()) && !deviceId.equalsIgnoreCase(player.getDeviceId())){
							result.add(player);
						}
					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public PlayerInfo selectByDeviceId(String deviceId) {
		synchronized (obj) {
			PlayerInfo result = null;
			Cursor cursor = null;
			try {
				String selfDeviceId = DataProvider.getInstance().getDeviceId();
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select deviceid, name, ip,code,ward_code, ward, room, bed, createtime," +
						" order_no from player where deviceid = ?", new String[]{deviceId});
				while (cursor.moveToNext()) {
					result = new PlayerInfo();
					result.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceid")));
					result.setName(cursor.getString(cursor.getColumnIndex("name")));
					result.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					if(selfDeviceId.equals(result.getDeviceId())){
						result.setIp(DataProvider.getInstance().getLocalIpAddress());
					}
					result.setCode(cursor.getString(cursor.getColumnIndex("code")));
					result.setWardCode(cursor.getString(cursor.getColumnIndex("ward_code")));
					result.setWard(cursor.getString(cursor.getColumnIndex("ward")));
					result.setRoom(cursor.getString(cursor.getColumnIndex("room")));
					result.setBed(cursor.getString(cursor.getColumnIndex("bed")));
					result.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public synchronized boolean delete(String deviceId){
		synchronized (obj) {
			boolean result = false;
			try {
				DatabaseManager.getInstance().openDatabase().execSQL("delete from " + player_name + " where deviceid= ?", new Object[]{deviceId});
				result = true;
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updatePlayerNursingState(PlayerInfo player, boolean isSign) {
		boolean result = false;
		synchronized (obj) {
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime) && player != null){
					String tableName = "player_attribute";
					String sql_del = " delete from " + tableName + " where deviceid=? and name = ? ";
					String sql = " insert into " + tableName +
							"( id,deviceid, name, value, createtime  ) values(?,?,?,?,?) ";
					SQLiteStatement statement = null;
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					try {
						db.beginTransaction();
						statement = db.compileStatement(sql_del);
						statement.bindString(1, player.getDeviceId());
						statement.bindString(2, "is_nursing");
						statement.executeUpdateDelete();
						if(isSign){
							int i = 1;
							statement = db.compileStatement(sql);
							statement.bindString(i++, UUID.randomUUID().toString());
							statement.bindString(i++, player.getDeviceId());
							statement.bindString(i++, "is_nursing");
							statement.bindString(i++, "1");
							statement.bindString(i++, currentTime);
							statement.executeInsert();
						}
						db.setTransactionSuccessful();
						result = true;
					} catch (SQLException e) {
						PlayerLogWriter.getLogWriter().log(e);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						try {
							if(statement != null)
								statement.close();
						} catch (Exception e) {
						}
						db.endTransaction();
					}	
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		
		return result;
	}
	
	@Override
	public boolean clearAllPlayerNursingState() {
		boolean result = false;
		synchronized (obj) {
			try {
				String tableName = "player_attribute";
				String sql_del = " delete from " + tableName + " where  name = ? ";
				SQLiteStatement statement = null;
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				try {
					db.beginTransaction();
					statement = db.compileStatement(sql_del);
					statement.bindString(1, "is_nursing");
					statement.executeUpdateDelete();
					
					db.setTransactionSuccessful();
					result = true;
				} catch (SQLException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				} finally {
					try {
						if(statement != null)
							statement.close();
					} catch (Exception e) {
					}
					db.endTransaction();
				}
					
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		
		return result;
	}
	
	/**
	 * Formats the current moment as yyyyMMddHHmmss, which is always 14 digits. The fixed width
	 * makes string order match time order, and the SQL comparisons on start_time rely on that.
	 */
	private String getTime(){
		Date date = new Date();
		String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
		
		return rs;
	}
	
	/**
	 * Returns the same 14-digit form for the moment that lies the given number of days before now.
	 * Calendar.add rolls month and year boundaries. A day of 0 or less is replaced by 2, so
	 * getBeforeTime(0) gives two days ago and getBeforeTime(7) gives seven days ago.
	 */
	private String getBeforeTime(int day){
		if(day <= 0){
			day = 2;
		}
		
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -1 * day);
		String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());
		
		return rs;
	}

	@Override
	public String getTableName() {
		return player_name;
	}

	@Override
	public String getTableCreateSql() {
		return player_create;
	}

	@Override
	public String getTableDropSql() {
		return player_drop;
	}

	@Override
	public String getSelectAllFields() {
		return player_selectallfields;
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public synchronized boolean insertLaunchCallServerLog(CallServerLog log){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("insert or replace into wm_rtc_log_call(" +
							"id,session_id, call_device_id, call_device_name, call_code, call_ward_code, call_room, call_bed," +
							" call_content, call_type, deal_state, start_time, in_hospital_id ) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
							UUID.randomUUID().toString(), log.getSessionId(), log.getCallDeviceId(), log.getCallDeviceName(), log.getCallCode(), log.getCallWardCode(),
							log.getCallRoom(), log.getCallBed(), log.getCallContent(), log.getCallType(), 0, getTime(), log.getInHospitalId()});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateAnswerCallServerLogByVisitBed(CallServerLog log){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					DatabaseManager.getInstance().openDatabase().execSQL("update wm_rtc_log_call set" +
							" call_content = ?, in_hospital_id = ? where session_id = ? and flag!=1", new Object[]{
							log.getCallContent(), log.getInHospitalId(), log.getSessionId()});
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateAnswerCallServerLog(CallServerLog log){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					SQLiteStatement statement = null;
					StringBuilder sql = null;
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					try {
						db.beginTransaction();
						sql = new StringBuilder();
						
						sql.append(" update ").append("wm_rtc_log_call");
						sql.append(" set deal_state = ?, deal_time=? where session_id = ? and deal_time is null");//只更新尚未应答的记录
						
						statement = db.compileStatement(sql.toString());
						int i = 1;
						// The call row's deal_state is always set to 1 here, whatever value the
						// log carries. The log's own deal state goes into the answer row instead.
						statement.bindLong(i++, 1);
						statement.bindString(i++, currentTime);
						statement.bindString(i++, log.getSessionId());
						statement.execute();
						
						sql = new StringBuilder();
						
						sql.append(" insert into ").append("wm_rtc_log_answer").append(" (");
						sql.append("id,");
						sql.append("session_id, ");
						sql.append("answer_device_id, ");
						sql.append("answer_device_name, ");
						sql.append("answer_code, ");
						sql.append("answer_ward_code, ");
						sql.append("answer_room, ");
						sql.append("answer_bed, ");
						sql.append("deal_state, ");
						sql.append("start_time) values (?,?,?,?,?,?,?,?,?,?)");
						
						statement = db.compileStatement(sql.toString());
						i = 1;
						statement.bindString(i++, UUID.randomUUID().toString());
						statement.bindString(i++, log.getSessionId());
						statement.bindString(i++, log.getAnswerDeviceId());
						statement.bindString(i++, log.getAnswerDeviceName());
						statement.bindString(i++, log.getAnswerCode());
						statement.bindString(i++, log.getAnswerWardCode());
						statement.bindString(i++, log.getAnswerRoom());
						statement.bindString(i++, log.getAnswerBed());
						statement.bindLong(i++, log.getDealState());
						statement.bindString(i++, currentTime);
						statement.execute();
						
						db.setTransactionSuccessful();
						result = true;
					} catch (SQLException e) {
						PlayerLogWriter.getLogWriter().log(e);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					} finally {
						try {
							if(statement != null)
								statement.close();
						} catch (Exception e) {
						}
						db.endTransaction();
					}
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public String getCallContentBySessionId(String sessionId){
		synchronized (obj) {
			String callContent = null;
			Cursor cursor = null;
			try {
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from wm_rtc_log_call where session_id = ? ", new String[]{sessionId});
				while (cursor.moveToNext()) {
					callContent = cursor.getString(cursor.getColumnIndex("call_content"));
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			return callContent;
		}
	}
	
	@Override
	public boolean updateHangupCallServerLog(CallServerLog log){
		synchronized (obj) {
			boolean result = false;
			try {
				String currentTime = getTime();
				if(!TextUtils.isEmpty(currentTime)){
					
					DatabaseManager.getInstance().openDatabase().execSQL("update wm_rtc_log_call" +
							" set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1", new Object[]{log.getDealState(), currentTime, log.getSessionId()});
					
					if(TextUtils.isEmpty(log.getAnswerDeviceId())){
						DatabaseManager.getInstance().openDatabase().execSQL("update wm_rtc_log_answer" +
								" set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1", new Object[]{log.getDealState(), currentTime, log.getSessionId()});
					} else {
						DatabaseManager.getInstance().openDatabase().execSQL("update wm_rtc_log_answer" +
								" set deal_state = ?, end_time=?, flag=1 where session_id = ? and flag!=1 and answer_device_id = ?", new Object[]{log.getDealState(), currentTime, log.getSessionId(), log.getAnswerDeviceId()});
					}
					result = true;
				}
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	@Override
	public boolean updateCallServerLogRemark(String session, String remark){
		synchronized (obj) {
			if(TextUtils.isEmpty(remark)){
				return false;
			}
			
			boolean result = false;
			try {
				DatabaseManager.getInstance().openDatabase().execSQL("update wm_rtc_log_call" +
						" set remark=? where session_id=?", new Object[]{remark, session});
				result = true;
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}

	@Override
	public List<CallServerLog> selectAllCallServerLog(){
		List<CallServerLog> result = selectAllCallLog();
		List<CallServerLog> other = selectAllAnswerLog();
		result.addAll(other);
		return result;
	}
	
	/**
	 * Selects call rows that are closed (flag = 1) or that started before the cutoff from
	 * getBeforeTime(1), which lies one day back. Because of the fixed-width time text, the string
	 * comparison works as a time comparison.
	 */
	private List<CallServerLog> selectAllCallLog(){
		synchronized (obj) {
			Cursor cursor = null;
			List<CallServerLog> list = new ArrayList<CallServerLog>();
			try {
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from wm_rtc_log_call where flag = 1 or start_time < ? ", new String[]{getBeforeTime(1)});
				while (cursor.moveToNext()) {
					CallServerLog log = new CallServerLog();
					
					log.setId(cursor.getString(cursor.getColumnIndex("id")));
					log.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
					log.setCallDeviceId(cursor.getString(cursor.getColumnIndex("call_device_id")));
					log.setCallDeviceName(cursor.getString(cursor.getColumnIndex("call_device_name")));
					log.setCallCode(cursor.getString(cursor.getColumnIndex("call_code")));
					log.setCallWardCode(cursor.getString(cursor.getColumnIndex("call_ward_code")));
					log.setCallRoom(cursor.getString(cursor.getColumnIndex("call_room")));
					log.setCallBed(cursor.getString(cursor.getColumnIndex("call_bed")));
					log.setCallContent(cursor.getString(cursor.getColumnIndex("call_content")));
					log.setCallType(cursor.getInt(cursor.getColumnIndex("call_type")));
					log.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));
					log.setInHospitalId(cursor.getString(cursor.getColumnIndex("in_hospital_id")));
					log.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					log.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
					log.setDealTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("deal_time"))));
					log.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));
					// Marks the entry as a wm_rtc_log_call row, so that deleteCallServerLog
					// removes it from that table.
					log.setCallLog(true);
					
					list.add(log);
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			
			return list;
		}
	}
	
	/**
	 * Same selection as selectAllCallLog but on wm_rtc_log_answer. Only the answer-side fields and
	 * times are copied, and the entries are marked with setCallLog(false).
	 */
	private List<CallServerLog> selectAllAnswerLog(){
		synchronized (obj) {
			Cursor cursor = null;
			List<CallServerLog> list = new ArrayList<CallServerLog>();
			try {
				cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from wm_rtc_log_answer where flag = 1 or start_time < ? ", new String[]{getBeforeTime(1)});
				while (cursor.moveToNext()) {
					CallServerLog log = new CallServerLog();
					
					log.setId(cursor.getString(cursor.getColumnIndex("id")));
					log.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
					log.setAnswerDeviceId(cursor.getString(cursor.getColumnIndex("answer_device_id")));
					log.setAnswerDeviceName(cursor.getString(cursor.getColumnIndex("answer_device_name")));
					log.setAnswerCode(cursor.getString(cursor.getColumnIndex("answer_code")));
					log.setAnswerWardCode(cursor.getString(cursor.getColumnIndex("answer_ward_code")));
					log.setAnswerRoom(cursor.getString(cursor.getColumnIndex("answer_room")));
					log.setAnswerBed(cursor.getString(cursor.getColumnIndex("answer_bed")));
					log.setDealState(cursor.getInt(cursor.getColumnIndex("deal_state")));
					log.setStartTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("start_time"))));
					log.setEndTime(DateUtil.parseDateL("yyyyMMddHHmmss", cursor.getString(cursor.getColumnIndex("end_time"))));
					log.setCallLog(false);
					
					list.add(log);
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				if (cursor != null)
					cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			
			return list;
		}
	}
	
	@Override
	public boolean deleteCallServerLog(List<CallServerLog> list) {
		synchronized (obj) {
			boolean result = false;
			SQLiteStatement statement = null;
			if(list != null){
				try {
					if(list.size() > 0){
						String sql_call = " delete from wm_rtc_log_call " + " where id = ? ";
						String sql_answer = " delete from wm_rtc_log_answer " + " where id = ? ";
						
						SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
						try {
							db.beginTransaction();
							for(CallServerLog log : list){
								// Choosing the table per entry lets a single list from
								// selectAllCallServerLog hold both kinds of rows.
								if(log.isCallLog()){
									statement = db.compileStatement(sql_call);
								} else {
									statement = db.compileStatement(sql_answer);
								}
								statement.bindString(1, log.getId());
								statement.executeUpdateDelete();
							}
							db.setTransactionSuccessful();
							result = true;
						} catch (SQLException e) {
							PlayerLogWriter.getLogWriter().log(e);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						} finally {
							try {
								if(statement != null)
									statement.close();
							} catch (Exception e) {
							}
							db.endTransaction();
						}	
					}
				} catch (SQLException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			} else {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
	
	/**
	 * 删除过期数据
	 * 本地只保留最近一个月呼叫数据
	 * 
	 * 接收到服务数据，本地只保留最近7天呼叫和应答数据
	 * 
	 * */
	@Override
	public boolean deleteExpireData(){
		synchronized (obj) {
			boolean result = false;
			SQLiteStatement statement = null;
			try {
				String sql_local_log = " delete from call_local_log " + " where start_time < ? ";
				String sql_server_call_log = " delete from wm_rtc_log_call " + " where start_time < ? ";
				String sql_server_answer_log = " delete from wm_rtc_log_answer " + " where start_time < ? ";
				
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				try {
					db.beginTransaction();
					
					statement = db.compileStatement(sql_local_log);
					int i = 1;
					statement.bindString(i++, getBeforeTime(30));
					statement.executeUpdateDelete();
					
					
					statement = db.compileStatement(sql_server_call_log);
					i = 1;
					statement.bindString(i++, getBeforeTime(7));
					statement.executeUpdateDelete();
					
					statement = db.compileStatement(sql_server_answer_log);
					i = 1;
					statement.bindString(i++, getBeforeTime(7));
					statement.executeUpdateDelete();
					
					
					db.setTransactionSuccessful();
					result = true;
				} catch (SQLException e) {
					PlayerLogWriter.getLogWriter().log(e);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				} finally {
					try {
						if(statement != null)
							statement.close();
					} catch (Exception e) {
					}
					db.endTransaction();
				}	
			} catch (SQLException e) {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return result;
		}
	}
}
