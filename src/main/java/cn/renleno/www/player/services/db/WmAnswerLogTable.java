/*
 * Describes the SQLite table of answer records: its name, create and drop statements, and a
 * zero-row select naming every expected column, which CheckDatabase runs to decide whether the
 * stored table must be rebuilt. BaseTable.getInstance creates it by reflection, and init has no
 * setup work.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class WmAnswerLogTable extends BaseTable {
	public static final String wmAnswerLog_name = "wm_rtc_log_answer";
	/**
	 * session_id is not unique here, so several answer rows can share one session; times are kept
	 * as text, and flag is 0 when an insert leaves it out.
	 */
	public static final String wmAnswerLog_create = "CREATE TABLE IF NOT EXISTS "
            + wmAnswerLog_name
            + " (id varchar(50) primary key, session_id varchar(50), answer_device_id varchar(50), answer_device_name varchar(50),"
            + "answer_code varchar(10), answer_ward_code varchar(40), answer_room varchar(30), answer_bed varchar(100),  deal_state interger, "
            + "start_time varchar(20), end_time varchar(20), flag interger  DEFAULT 0)";

	public static final String wmAnswerLog_drop = "DROP TABLE IF EXISTS " + wmAnswerLog_name;

	// Selects every column but matches no rows; used to verify that all columns exist
	public static final String wmAnswerLog_selectallfields = "select id,session_id, answer_device_id, answer_device_name, answer_code, answer_ward_code, answer_room," +
			" answer_bed, deal_state, start_time, end_time , flag from " + wmAnswerLog_name + " where session_id != session_id";


	public WmAnswerLogTable() {
	}

	@Override
	public void init() {

	}

	@Override
	public String getTableName() {
		return wmAnswerLog_name;
	}

	@Override
	public String getTableCreateSql() {
		return wmAnswerLog_create;
	}

	@Override
	public String getTableDropSql() {
		return wmAnswerLog_drop;
	}

	@Override
	public String getSelectAllFields() {
		return wmAnswerLog_selectallfields;
	}
	
}
