/*
 * Defines the local call-log table as fixed SQL strings (create, drop and an empty select naming
 * every column), which the BaseTable overrides return; it has no read or write methods of its own.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class CallLocalLogTable extends BaseTable {

	public static final String callLocalLog_name = "call_local_log";
	/**
	 * session_id is the primary key here in place of an autoincrement _id, so two rows with the
	 * same session id cannot both exist in this table.
	 */
	public static final String callLocalLog_create = "CREATE TABLE IF NOT EXISTS " + callLocalLog_name + " (session_id varchar(50) primary key, " +
			"device_id varchar(50), " +
			"name varchar(50), " +
			"code varchar(50), " +
			"ward_code varchar(100), " +
			"ward varchar(100), " +
			"room varchar(30), " +
			"bed varchar(100), " +
			"call_type interger, " +
			"call_content varchar(150), " +
			"deal_state interger, " +
			"is_read interger, " +
			"start_time varchar(20), " +
			"deal_time varchar(20), " +
			"end_time varchar(20), " +
			"remark varchar(200), " +
			"in_hospital_id varchar(50))";
	public static final String callLocalLog_drop = "DROP TABLE IF EXISTS " + callLocalLog_name;
	/**
	 * The column list must stay in step with the create statement. session_id != session_id is
	 * false for each non-null key, so only the columns come back.
	 */
	public static final String callLocalLog_selectallfields = "select session_id, " +
			"device_id, " +	
			"name, " + 
			"code, " +
			"ward_code, " +
			"ward, " +
			"room, " +
			"bed, " +
			"call_type, " +
			"call_content, " +
			"deal_state, " +
			"is_read, " + 
			"start_time, " +
			"deal_time, " +
			"end_time, " +
			"remark," +
			"in_hospital_id from " + callLocalLog_name + " where session_id != session_id";//无数据查询

	@Override
	public void init() {
	}

	@Override
	public String getTableName() {
		return callLocalLog_name;
	}

	@Override
	public String getTableCreateSql() {
		return callLocalLog_create;
	}

	@Override
	public String getTableDropSql() {
		return callLocalLog_drop;
	}

	@Override
	public String getSelectAllFields() {
		return callLocalLog_selectallfields;
	}
}
