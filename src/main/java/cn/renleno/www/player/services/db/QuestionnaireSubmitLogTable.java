/*
 * Logs each questionnaire submission with a random id and a timestamp, so callers can ask whether
 * the same questionnaire was submitted within the last hour. Timestamps are stored as
 * "yyyyMMddHHmmss" text; its fixed width lets plain string comparison in SQL order them by time.
 * Rows older than seven days are pruned by deleteexpirelog, which runs from init and from every
 * getInstance call. The data methods are synchronized on the instance, and each closes the
 * database in a finally block.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class QuestionnaireSubmitLogTable extends BaseTable{

	public final static String questionnaireSubmitLog_name = "questionnaire_submit_log";

	public final static String questionnaireSubmitLog_create = "CREATE TABLE IF NOT EXISTS questionnaire_submit_log"
			+ " (id varchar(50) primary key, questionaire_id varchar(50), createtime varchar(20) )";
	public final static String questionnaireSubmitLog_selectallfields = "select id, questionaire_id, createtime from questionnaire_submit_log where id != id";
	public final static String questionnaireSubmitLog_drop = "DROP TABLE IF EXISTS questionnaire_submit_log";

	/**
	 * Cached table instance, filled from BaseTable.getInstance on the first getInstance call.
	 */
	private static QuestionnaireSubmitLogTable questionnaireSubmitLogTable = null;
	
	public static QuestionnaireSubmitLogTable getInstance(Context context) {

		if (questionnaireSubmitLogTable == null) {
			questionnaireSubmitLogTable = (QuestionnaireSubmitLogTable) BaseTable
					.getInstance(QuestionnaireSubmitLogTable.class
							.getName());
		}

		// Runs on every call, not only the first, so each lookup of the table also deletes expired
		// rows.
		questionnaireSubmitLogTable.deleteexpirelog();

		return questionnaireSubmitLogTable;

	}

	@Override
	public String getTableName() {
		return questionnaireSubmitLog_name;
	}

	@Override
	public String getTableCreateSql() {
		return questionnaireSubmitLog_create;
	}

	@Override
	public String getTableDropSql() {
		return questionnaireSubmitLog_drop;
	}

	@Override
	public String getSelectAllFields() {
		return questionnaireSubmitLog_selectallfields;
	}

	@Override
	public void init(){
		deleteexpirelog();;
	}

	public synchronized boolean isExist(String questionaire_id) {
		boolean rs = false;
		Cursor cursor = null;
		try {
			// The cutoff is one hour before now. A row written 30 minutes ago has a later
			// timestamp string and counts as a match; one written 90 minutes ago does not.
			String sql = "select * from questionnaire_submit_log where questionaire_id=? and createtime > ?";
			cursor = DatabaseManager
					.getInstance()
					.openDatabase()
					.rawQuery(sql,
							new String[] {
									questionaire_id,
									getBeforeTimeInHour(1) });

			if (cursor.moveToNext()) {
				rs = true;
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return rs;
	}

	public synchronized boolean insert(String questionaire_id) {

		boolean rs = false;
		try {
			String insertsql = "insert into questionnaire_submit_log(id, questionaire_id, createtime) values(?,?,?)";

			String createtime = getTime();
			// Each row gets a fresh UUID, so repeat submissions of one questionnaire add rows
			// rather than replacing the earlier one.
			String tempId = UUID.randomUUID().toString();

			// An empty time string means nothing is written and the method returns false.
			if (!TextUtils.isEmpty(createtime)) {
				DatabaseManager
						.getInstance()
						.openDatabase()
						.execSQL(
								insertsql,
								new Object[] { tempId,
										questionaire_id, createtime });

				rs = true;
			}

		} catch (SQLException sex) {
			PlayerLogWriter.getLogWriter().log(sex);
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return rs;
	}

	public synchronized boolean deleteexpirelog() {
		boolean rs = false;
		try {
			String deleteSql = "delete from questionnaire_submit_log where createtime < ? ";

			// 24*7 = 168 hours, so rows whose createtime is more than seven days before now are
			// removed.
			String createtime = getBeforeTimeInHour(24*7);

			if (!TextUtils.isEmpty(createtime)) {
				DatabaseManager.getInstance().openDatabase()
						.execSQL(deleteSql, new Object[] { createtime });

				rs = true;
			}

		} catch (SQLException sex) {
			PlayerLogWriter.getLogWriter().log(sex);
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return rs;
	}

	private String getTime() {
		Date date = new Date();
		String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
		return rs;
	}

	private String getBeforeTimeInHour(int hour) {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Subtracting from HOUR_OF_DAY carries into the day, month and year fields, so a span that
		// crosses midnight moves the date back as well.
		cal.add(Calendar.HOUR_OF_DAY, -1 * hour);
		Date newDate = cal.getTime();

		String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", newDate);
		return rs;
	}
	

}
