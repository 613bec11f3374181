/*
 * Keeps the local SQLite schema in line with the expected table definitions. For each table,
 * checkTableInfo runs a probe query that returns no rows but names every expected column. A
 * missing table is created on the spot, while a failed probe sends the table to upgradeTable,
 * which renames the old table, creates the new one and copies over the columns both share.
 * tabbleIsExist and tableAllFieldName are helpers for those steps. Every public method
 * synchronizes on the instance, and each check or upgrade opens and closes the database through
 * DatabaseManager on its own.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

public class CheckDatabase{
	/**
	 * Table names used for the rename and existence checks. Each must match the name inside the
	 * probe and CREATE statements passed with it in checkDatabaseTable, because upgradeTable
	 * rebuilds the table from that statement under this name.
	 */
	private String TableName_CallLocalLog = "call_local_log";
	private String TableName_WmCallLog = "wm_rtc_log_call";
	private String TableName_WmAnswerLog = "wm_rtc_log_answer";
	private String TableName_Player = "player";
	private String TableName_PlayerAttribute = "player_attribute";
	private String TableName_WcfFileDownLog = "wcffiledownlog";
	private String TableName_VideoPlayCurPosition_Log = "videoplaycurpositionlog";
	private String TableName_TvLiveVideoLog = "tvlivevideolog";

	private String TableName_TvDeMandVideoLog = "tvdemandvideolog";
	private String TableName_WmDictionary = "wm_dictionary";

	private String TableName_WmUserCard = "wm_user_card";

	private String TableName_PluginInfo = "plugin_info";

	private String TableName_questionnaireSubmitLog = "questionnaire_submit_log";
	/**
	 * 检查数据的表结构是否正常，保证表结构的完整性
	 *
	 */
	public synchronized void checkDatabaseTable(Context mcontext) {
		// Tables are handled one after another in a fixed order. Each block passes the same CREATE
		// statement to both calls, so a newly created table and an upgraded one end up with the
		// same columns.
		try {
			// The probe selects every expected column with a condition like session_id !=
			// session_id, which is never true for any row. It returns nothing, but it still fails
			// when a listed column is missing.
			if (checkTableInfo(
					TableName_CallLocalLog,
					"select session_id, device_id, name, code, ward_code, ward, room, bed, call_type, call_content, deal_state, is_read, start_time, deal_time, end_time, remark,in_hospital_id from call_local_log where session_id != session_id",
							mcontext,
					"CREATE TABLE IF NOT EXISTS call_local_log (session_id varchar(50) primary key, device_id varchar(50), name varchar(50), code varchar(50), ward_code varchar(100), ward varchar(100), room varchar(30), bed varchar(100), call_type interger, call_content varchar(150), deal_state interger, is_read interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200), in_hospital_id varchar(50))")) {
				// Reached only when the table exists and the probe failed, for example an older
				// call_local_log without in_hospital_id. upgradeTable then rebuilds the table and
				// keeps the columns it shares with the old one.
				upgradeTable(
						TableName_CallLocalLog,
						"CREATE TABLE IF NOT EXISTS call_local_log (session_id varchar(50) primary key, device_id varchar(50), name varchar(50), code varchar(50), ward_code varchar(100), ward varchar(100), room varchar(30), bed varchar(100), call_type interger, call_content varchar(150), deal_state interger, is_read interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200), in_hospital_id varchar(50))", mcontext);
			}

			if(checkTableInfo(TableName_WmCallLog,
					"select id,session_id, call_device_id, call_device_name, call_code, call_ward_code, call_room, call_bed, call_content, call_type, deal_state, start_time, deal_time, end_time, remark, in_hospital_id,flag from wm_rtc_log_call where session_id != session_id",
							mcontext,
					"CREATE TABLE IF NOT EXISTS wm_rtc_log_call (id varchar(50) primary key, session_id varchar(50) unique, call_device_id varchar(50), call_device_name varchar(50),call_code varchar(10), call_ward_code varchar(40), call_room varchar(30), call_bed varchar(100), call_content varchar(150), call_type interger, deal_state interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200),in_hospital_id varchar(50), flag interger  DEFAULT 0)")){
				upgradeTable(
						TableName_WmCallLog,
						"CREATE TABLE IF NOT EXISTS wm_rtc_log_call (id varchar(50) primary key, session_id varchar(50) unique, call_device_id varchar(50), call_device_name varchar(50),call_code varchar(10), call_ward_code varchar(40), call_room varchar(30), call_bed varchar(100), call_content varchar(150), call_type interger, deal_state interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200),in_hospital_id varchar(50), flag interger  DEFAULT 0)", mcontext);
			}

			if(checkTableInfo(TableName_WmAnswerLog,
					"select id,session_id, answer_device_id, answer_device_name, answer_code, answer_ward_code, answer_room, answer_bed, deal_state, start_time, end_time , flag from wm_rtc_log_answer where session_id != session_id",
							mcontext,
					"CREATE TABLE IF NOT EXISTS wm_rtc_log_answer (id varchar(50) primary key, session_id varchar(50), answer_device_id varchar(50), answer_device_name varchar(50),answer_code varchar(10), answer_ward_code varchar(40), answer_room varchar(30), answer_bed varchar(100),  deal_state interger, start_time varchar(20), end_time varchar(20), flag interger  DEFAULT 0)")){
				upgradeTable(
						TableName_WmAnswerLog,
						"CREATE TABLE IF NOT EXISTS wm_rtc_log_answer (id varchar(50) primary key, session_id varchar(50), answer_device_id varchar(50), answer_device_name varchar(50),answer_code varchar(10), answer_ward_code varchar(40), answer_room varchar(30), answer_bed varchar(100),  deal_state interger, start_time varchar(20), end_time varchar(20), flag interger  DEFAULT 0)", mcontext);
			}

            if(checkTableInfo(TableName_Player,
					"select deviceid, name, ip,code,  ward_code,ward,room,bed,host_device_id, order_no, createtime from player where deviceid != deviceid",
							mcontext,
					"CREATE TABLE IF NOT EXISTS player (deviceid varchar(50) primary key, name varchar(50), ip varchar(50), code varchar(50),  ward_code varchar(50),ward varchar(100), room varchar(30), bed varchar(100), host_device_id varchar(50), order_no integer, createtime varchar(20) )")){
                upgradeTable(
						TableName_Player,
						"CREATE TABLE IF NOT EXISTS player (deviceid varchar(50) primary key, name varchar(50), ip varchar(50), code varchar(50),  ward_code varchar(50),ward varchar(100), room varchar(30), bed varchar(100), host_device_id varchar(50), order_no integer, createtime varchar(20) )", mcontext);
            }

            if(checkTableInfo(TableName_WmDictionary,
					"select dic_id, parent_id, dic_code,dic_name,  dic_value,default_value,order_no, createtime from wm_dictionary where dic_id != dic_id",
							mcontext,
					"CREATE TABLE IF NOT EXISTS wm_dictionary (dic_id varchar(50) primary key, parent_id varchar(50), dic_code varchar(50) unique, dic_name varchar(100),  dic_value varchar(100),default_value varchar(100), order_no integer, createtime varchar(20) )")){
                upgradeTable(
						TableName_WmDictionary,
						"CREATE TABLE IF NOT EXISTS wm_dictionary (dic_id varchar(50) primary key, parent_id varchar(50), dic_code varchar(50) unique, dic_name varchar(100),  dic_value varchar(100),default_value varchar(100), order_no integer, createtime varchar(20) )", mcontext);
            }



			if(checkTableInfo(TableName_PlayerAttribute,
					"select id,deviceid, name, value,remark, createtime from player_attribute where id != id",
							mcontext,
					"CREATE TABLE IF NOT EXISTS player_attribute (id varchar(50) primary key, deviceid varchar(50), name varchar(100), value varchar(100), remark varchar(50), createtime varchar(20) )")){
				upgradeTable(
						TableName_PlayerAttribute,
						"CREATE TABLE IF NOT EXISTS player_attribute (id varchar(50) primary key, deviceid varchar(50), name varchar(100), value varchar(100), remark varchar(50), createtime varchar(20) )", mcontext);
			}

			// The probe checks only column names, not types, so changing a column's declared type
			// alone never triggers an upgrade.
			if(checkTableInfo(TableName_WcfFileDownLog,
					"select resourceid, successlength, successid, totalseqs, createtime, modifytime from wcffiledownlog where resourceid != resourceid",
					mcontext,
					"CREATE TABLE IF NOT EXISTS wcffiledownlog (resourceid varchar(50) primary key, successlength varchar(100), successid INTEGER, totalseqs integer, createtime varchar(20), modifytime varchar(20) )")){
				upgradeTable(
						TableName_WcfFileDownLog,
						"CREATE TABLE IF NOT EXISTS wcffiledownlog (resourceid varchar(50) primary key, successlength varchar(100), successid INTEGER, totalseqs integer, createtime varchar(20), modifytime varchar(20) )", mcontext);
			}

			if(checkTableInfo(TableName_VideoPlayCurPosition_Log,
					"select elementid, itemid, currentposition,curindex, createtime, modifytime from videoplaycurpositionlog where elementid != elementid",
					mcontext,
					"CREATE TABLE IF NOT EXISTS videoplaycurpositionlog (elementid varchar(50) primary key, itemid varchar(50), currentposition integer,curindex integer, createtime varchar(20), modifytime varchar(20) )")){
				upgradeTable(
						TableName_VideoPlayCurPosition_Log,
						"CREATE TABLE IF NOT EXISTS videoplaycurpositionlog (elementid varchar(50) primary key, itemid varchar(50), currentposition integer,curindex integer, createtime varchar(20), modifytime varchar(20) )",mcontext);
			}

			if(checkTableInfo(TableName_TvLiveVideoLog,
					"select id, name, icon, url, isfavoriate, createtime, modifytime from tvlivevideolog where id != id",
					mcontext,
					"CREATE TABLE IF NOT EXISTS tvlivevideolog (id varchar(50) primary key, name varchar(50), icon varchar(150),url varchar(150),isfavoriate integer, createtime varchar(20), modifytime varchar(20) )")){
				upgradeTable(
						TableName_TvLiveVideoLog,
						"CREATE TABLE IF NOT EXISTS tvlivevideolog (id varchar(50) primary key, name varchar(50), icon varchar(150),url varchar(150),isfavoriate integer, createtime varchar(20), modifytime varchar(20) )",mcontext);
			}

			if(checkTableInfo(TableName_TvDeMandVideoLog,
					"select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from tvdemandvideolog where id != id",
					mcontext,
					"CREATE TABLE IF NOT EXISTS tvdemandvideolog (id varchar(50) primary key, name varchar(50), poster varchar(150),url varchar(150),isfavoriate integer, currentposition integer, createtime varchar(20), modifytime varchar(20) )")){
				upgradeTable(
						TableName_TvDeMandVideoLog,
						"CREATE TABLE IF NOT EXISTS tvdemandvideolog (id varchar(50) primary key, name varchar(50), poster varchar(150),url varchar(150),isfavoriate integer, currentposition integer, createtime varchar(20), modifytime varchar(20) )",mcontext);
			}



			if(checkTableInfo(TableName_WmUserCard,
					"select id, card_no, user_id,user_name,state, term_of_validity, is_temp from wm_user_card where id != id",
					mcontext,
					"CREATE TABLE IF NOT EXISTS wm_user_card (id varchar(255) primary key, card_no varchar(200), user_id varchar(50), user_name varchar(50),  state varchar(1),term_of_validity varchar(100), is_temp varchar(1))")){
				upgradeTable(
						TableName_WmUserCard,
						"CREATE TABLE IF NOT EXISTS wm_user_card (id varchar(255) primary key, card_no varchar(200), user_id varchar(50), user_name varchar(50),  state varchar(1),term_of_validity varchar(100), is_temp varchar(1))",mcontext);
			}


			if(checkTableInfo(TableName_questionnaireSubmitLog,
					"select id, questionaire_id, createtime from questionnaire_submit_log where id != id",
					mcontext,
					"CREATE TABLE IF NOT EXISTS questionnaire_submit_log (id varchar(50) primary key, questionaire_id varchar(50), createtime varchar(20) )")){
				upgradeTable(
						TableName_questionnaireSubmitLog,
						"CREATE TABLE IF NOT EXISTS questionnaire_submit_log (id varchar(50) primary key, questionaire_id varchar(50), createtime varchar(20) )",mcontext);
			}


			// plugin_info uses package_name as its key, so the probe's always-false condition uses
			// that column.
			if(checkTableInfo(TableName_PluginInfo,
					"select name, package_name, version_name,version_code from plugin_info where package_name != package_name",
					mcontext,
					"CREATE TABLE IF NOT EXISTS plugin_info (package_name varchar(255) primary key, name varchar(100), version_name varchar(100),  version_code integer )")){
				upgradeTable(
						TableName_PluginInfo,
						"CREATE TABLE IF NOT EXISTS plugin_info (package_name varchar(255) primary key, name varchar(100), version_name varchar(100),  version_code integer )",mcontext);
			}

			// These cleanup calls run only if no exception escaped the checks above.
			// checkTableInfo catches its own errors, but an exception thrown from upgradeTable
			// leaves the try block and skips every later table as well as this cleanup.
			PlayerInfoDbHelper.getInstance().deleteExpireData();
			PlayerInfoDbHelper.getInstance().clearAllPlayerNursingState();
		} catch (Exception e) {
			// Errors are only logged, so startup goes on with whatever schema state had been
			// reached.
			PlayerLogWriter.getLogWriter().log(e);
		}
	}


	/**
	 * 判断输入的表结构的是否正常
	 *
	 * @return 表结构正常返回false，不正常返回true
	 */
	public synchronized boolean checkTableInfo(String tableName,
                                               String tableAllfields, Context mcontext, String createTable) {
		// The probe cursor is kept only so the finally block can close it; no rows are read from
		// it.
		Cursor c = null;
		// Stays false for a healthy table and for a table just created here. Only a failed probe
		// or a failed database open sets it to true.
		boolean isChange = false;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance(mcontext)
					.openDatabase();
			// Existence is checked first, so a missing table gets created rather than reported as
			// changed.
			if (tabbleIsExist(db, tableName, mcontext) == true) { // 表是否存在
				try {
					if (db != null && db.isOpen()) {
						c = db.rawQuery(tableAllfields, new String[] {});
					}
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
					// A failed probe is taken to mean a listed column is missing, and that is what
					// triggers upgradeTable in the caller.
					isChange = true; // 表结构出错
				}
			} else { // 表不存在
				try {
					if (isChange == false) {
						if (db != null && db.isOpen()) {
							// A failed CREATE is only logged, and the method still returns false,
							// so the caller makes no upgrade attempt for that table on this run.
							db.execSQL(createTable);
						}
					}
				} catch (Exception e) {
					// 建立数据库操作失败
					PlayerLogWriter.getLogWriter().log(e);
				}
			}

		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			// If opening the database fails, the table is reported as needing an upgrade, and
			// upgradeTable then tries again with its own connection.
			isChange = true;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
				// Pairs with the openDatabase call at the top. It runs on every path, before the
				// caller opens its own connection in upgradeTable.
				DatabaseManager.getInstance(mcontext).closeDatabase();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		return isChange;
	}

	/**
	 * 升级数据库，如果存在历史数据表结构不一致则自动保留数据进行升级数据库
	 *
	 */
	public synchronized void upgradeTable(String tableName,
                                          String createTable, Context mcontext) {
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance(mcontext).openDatabase();
		} catch (Exception ex) {}

		// The rename, create, copy and drop all run in one transaction. setTransactionSuccessful
		// is reached only if every statement succeeds; otherwise endTransaction rolls back, and
		// the original table keeps its name and data.
		db.beginTransaction();
		try {
			if (db != null && db.isOpen()) {
				// The old table is moved aside to _tmp_<name> so the CREATE below can reuse the
				// real name. With the name still taken, CREATE TABLE IF NOT EXISTS would do
				// nothing.
				db.execSQL("ALTER TABLE " + tableName + " RENAME TO _tmp_"
						+ tableName + ";");

				db.execSQL(createTable);
				// Column names come from the new definition and from the renamed table, each in
				// declaration order.
				String[] newTable = tableAllFieldName(db, tableName);
				String[] oldTable = tableAllFieldName(db, "_tmp_" + tableName);
				String str = "";
				int j = 0;
				// Builds the SELECT list in the new table's column order. A shared column is
				// selected by name; a column missing from the old table gets a quoted blank
				// placeholder so the column counts still match. For new (id, name, flag) and old
				// (id, name), the list becomes ' id, name, " "'.
				for (int i = 0; i < newTable.length; i++) {
					boolean isIdentical = false;
					for (j = 0; j < oldTable.length; j++) {
						if (oldTable[j].equals(newTable[i])) {
							// A comma follows every entry except the one for the new table's last
							// column.
							if (i == newTable.length - 1) {
								str = str + " " + newTable[i];
							} else {
								str = str + " " + newTable[i] + ",";
							}
							isIdentical = true;
						}
					}
					if (isIdentical == false) {
						if (i == newTable.length - 1) {
							str = str + " \" \"";
						} else {
							str = str + " \" \",";
						}
					}
				}
				// 保留旧数据插入新结构的表中
				db.execSQL("INSERT INTO " + tableName + " SELECT" + str
						+ " FROM _tmp_" + tableName + ";");
				// 删除临时表
				db.execSQL("DROP TABLE _tmp_" + tableName);

				// Success is marked only after the old rows are copied and the temporary table is
				// dropped.
				db.setTransactionSuccessful();
			}
		} finally {
			// Runs even when a statement threw, so the transaction is ended before the exception
			// reaches checkDatabaseTable.
			db.endTransaction();
			try {
				if (c != null) {
					c.close();
				}
				// Closes the connection opened at the start of this method.
				DatabaseManager.getInstance(mcontext).closeDatabase();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * Reads column names from a query whose WHERE 0 matches no rows, so the cursor carries the
	 * table's columns without loading any data. The cursor is closed before returning, and a table
	 * that does not exist makes rawQuery throw to the caller.
	 */
	public synchronized String[] tableAllFieldName(SQLiteDatabase db,
                                                   String tableName) {
		Cursor c = db
				.rawQuery("SELECT * FROM " + tableName + " WHERE 0", null);
		try {
			return c.getColumnNames();
		} finally {
			c.close();
		}
	}

	/**
	 * 判断表是否存在
	 *
	 * @return 存在返回true，不存在返回false
	 */
	public synchronized boolean tabbleIsExist(SQLiteDatabase db,
                                              String tableName, Context mcontext) {
		// Stays false unless sqlite_master reports at least one table with that name, so a query
		// error also reads as "does not exist".
		boolean result = false;
		// A null name counts as a missing table, and the database is not touched.
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// sqlite_master has one row per schema object, and filtering on type 'table' keeps an
			// index or view with the same name from counting. The name is trimmed and bound as a
			// parameter, so spaces around the argument are ignored.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			// On failure, the cursor is closed and DatabaseManager.closeDatabase is called here,
			// before false is returned to checkTableInfo.
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance(mcontext).closeDatabase();
		}
		return result;
	}

}
