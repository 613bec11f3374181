/*
 * Logs each fault report submitted from the device with its type and submission time, and reads
 * back the last seven days for FaultReportHistoryDialog. submit inserts one row, and
 * getHistoryReport filters on a text cut-off seven days back and orders the results newest first.
 * Both go through the shared DatabaseManager.
 */
package cn.renleno.www.player.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.widget.dialog.FaultReportHistoryDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FaultReportHistorySubmitTable extends BaseTable {

    public static final String TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT = "fault_report_history_submit";

    public static final String TABLE_FIELD_002_FAULT_TYPE = "fault_type";
    /**
     * Stored as yyyy-MM-dd HH:mm:ss text, whose fixed width lets the > comparison in
     * getHistoryReport follow time order.
     */
    public static final String TABLE_FIELD_002_SUBMIT_TIME = "submit_time";
    
    @Override
    public String getTableName() {
        return TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT;
    }

    @Override
    public String getTableCreateSql() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT + " (_id integer primary key autoincrement, " +
                            TABLE_FIELD_002_FAULT_TYPE + " varchar(100), " +
                            TABLE_FIELD_002_SUBMIT_TIME + " varchar(20))";
        return sql;
    }

    @Override
    public String getTableDropSql() {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT;
        return sql;
    }

    @Override
    public String getSelectAllFields() {
        // The where clause matches no row, so this select returns the columns without data.
        String sql = "select  _id, " +
                            TABLE_FIELD_002_FAULT_TYPE + ", " +
                            TABLE_FIELD_002_SUBMIT_TIME + 
                            " from " + TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT + " where _id != _id";
        return sql;
    }

    @Override
    public void init() {

    }

    /**
     * 提交
     */
    public void submit(String mFaultType) {
        ContentValues cv = new ContentValues();
        // Nothing checks for duplicates, so submitting the same type twice adds two rows.
        cv.put(TABLE_FIELD_002_FAULT_TYPE, mFaultType);
        cv.put(TABLE_FIELD_002_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        DatabaseManager.getInstance().insertData(TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT, cv);
    }

    /**
     * 用于客户端展示，默认展示一周
     *
     * @return
     */
    public List<FaultReportHistoryDialog.ReportInfo> getHistoryReport() {
        List<FaultReportHistoryDialog.ReportInfo> mlist = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Seven days before now: at D 18:00:00 the cut-off is D-7 18:00:00, and a row stamped
        // exactly at that second is excluded by the strict >.
        calendar.add(Calendar.DAY_OF_WEEK, -7);
        // ORDER BY submit_time DESC puts the latest report first in the returned list.
        Cursor cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT, null, TABLE_FIELD_002_SUBMIT_TIME + ">?"
                , new String[] {DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date(calendar.getTimeInMillis()))}, null, null, TABLE_FIELD_002_SUBMIT_TIME + " DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FaultReportHistoryDialog.ReportInfo reportInfo = new FaultReportHistoryDialog.ReportInfo();
                reportInfo.setFaultType(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_002_FAULT_TYPE)));
                reportInfo.setSubmitTime(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_002_SUBMIT_TIME)));
                mlist.add(reportInfo);
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return mlist;
    }
}
