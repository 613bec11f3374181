/*
 * Describes the SQLite table of call records: its name, create and drop statements, and a
 * column-checking select that CheckDatabase runs at startup. BaseTable.getInstance builds
 * instances by reflection, so the public no-argument constructor must stay.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class WmRtcLogCallTable extends BaseTable {
	public static final String wmCallLog_name = "wm_rtc_log_call";
	/**
	 * session_id is unique, so each session has at most one call row, unlike the answer table;
	 * flag is 0 when an insert leaves it out.
	 */
	public static final String wmCallLog_create = "CREATE TABLE IF NOT EXISTS "
            + wmCallLog_name
            + " (id varchar(50) primary key, session_id varchar(50) unique, call_device_id varchar(50), call_device_name varchar(50),"
            + "call_code varchar(10), call_ward_code varchar(40), call_room varchar(30), call_bed varchar(100), call_content varchar(150),"
            + " call_type interger, deal_state interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200),"
            + "in_hospital_id varchar(50), flag interger  DEFAULT 0)";

	public static final String wmCallLog_drop = "DROP TABLE IF EXISTS " + wmCallLog_name;

	// Selects every column but matches no rows; used to verify that all columns exist
	public static final String wmCallLog_selectallfields = "select id,session_id, call_device_id, call_device_name, call_code, call_ward_code, " +
			"call_room, call_bed, call_content, call_type, deal_state, start_time, deal_time, end_time, remark, in_hospital_id,flag from " + wmCallLog_name + " where session_id != session_id";


	public WmRtcLogCallTable() {
	}

	@Override
	public void init() {

	}

	@Override
	public String getTableName() {
		return wmCallLog_name;
	}

	@Override
	public String getTableCreateSql() {
		return wmCallLog_create;
	}

	@Override
	public String getTableDropSql() {
		return wmCallLog_drop;
	}

	@Override
	public String getSelectAllFields() {
		return wmCallLog_selectallfields;
	}

}
