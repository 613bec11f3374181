/*
 * Stores the pop-up reminder messages shown on the bedside screen in an SQLite table, one row per
 * message, and reads them back per patient. insertData stamps each row with the current time as
 * submit_time. checkDataExistByUuid lets a caller see whether a message uuid is already stored,
 * setReadComplete sets the read flag, and getHistoryMsg returns one patient's messages from the
 * last seven days. Every call goes through the shared DatabaseManager singleton, and the query
 * methods close the cursor and then call closeDatabase once they have read it.
 */
package cn.renleno.www.player.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 床头屏消息提醒历史消息记录
 *
 */

public class BedHistoryPopMsgTable extends BaseTable {

    /**
     * Table name used by every statement below, so renaming it here renames the table in the
     * create, drop and query SQL alike.
     */
    public static final String TABLE_NAME_006_BED_HISTORY_POP_MSG = "bed_history_pop_msg";

    public static final String TABLE_FIELD_006_UUID = "uuid";
    public static final String TABLE_FIELD_006_PATIENT_ID = "patient_id";
    public static final String TABLE_FIELD_006_TITLE = "title";
    public static final String TABLE_FIELD_006_CONTENT = "content";
    /**
     * Stored as an integer that is 0 by default on insert and 1 once setReadComplete runs;
     * getHistoryMsg maps only 1 to true.
     */
    public static final String TABLE_FIELD_006_IS_READ_COMPLETE = "isReadComplete";
    public static final String TABLE_FIELD_006_REMINDTIME = "remind_time";       //推送提醒发送消息的时间
    /**
     * Written as yyyy-MM-dd HH:mm:ss text. That fixed, zero-padded format makes text comparison
     * follow time order, and getHistoryMsg relies on this for its seven-day cut-off.
     */
    public static final String TABLE_FIELD_006_SUBMIT_TIME = "submit_time";

    @Override
    public String getTableName() {
        return TABLE_NAME_006_BED_HISTORY_POP_MSG;
    }

    @Override
    public String getTableCreateSql() {
        
// _id is an autoincrement integer key kept apart from uuid, so the table itself does not stop two
// rows sharing one uuid; checkDataExistByUuid is the check for that.
String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_006_BED_HISTORY_POP_MSG + " (_id integer primary key autoincrement, " +
                TABLE_FIELD_006_UUID + " varchar(100), " +
                TABLE_FIELD_006_PATIENT_ID + " varchar(100), " +
                TABLE_FIELD_006_TITLE + " text, " +
                TABLE_FIELD_006_CONTENT + " text, " +
                TABLE_FIELD_006_IS_READ_COMPLETE + " integer default 0, " +
                TABLE_FIELD_006_REMINDTIME + " varchar(20), " +
                TABLE_FIELD_006_SUBMIT_TIME + " varchar(20))";
        return sql;
    }

    @Override
    public String getTableDropSql() {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_006_BED_HISTORY_POP_MSG;
        return sql;
    }

    @Override
    public String getSelectAllFields() {
        // _id is a non-null integer key, so _id != _id is false for each row and the query returns
        // the column list with no rows.
        String sql = "select  _id, " +
                TABLE_FIELD_006_UUID + ", " +
                TABLE_FIELD_006_PATIENT_ID + ", " +
                TABLE_FIELD_006_TITLE + ", " +
                TABLE_FIELD_006_CONTENT + ", " +
                TABLE_FIELD_006_IS_READ_COMPLETE + ", " +
                TABLE_FIELD_006_REMINDTIME + ", " +
                TABLE_FIELD_006_SUBMIT_TIME +
                " from " + TABLE_NAME_006_BED_HISTORY_POP_MSG + " where _id != _id";        //无数据查询
        return sql;
    }

    @Override
    public void init() {

    }

    /**
     * 设置消息阅读完毕
     *
     * @param id
     */
    public void setReadComplete(String id) {
        ContentValues cv = new ContentValues();
        // Only the flag column is put, so the matched rows keep their other values. The uuid
        // column and id are handed to DatabaseManager as the column and value to match.
        cv.put(TABLE_FIELD_006_IS_READ_COMPLETE, 1);
        DatabaseManager.getInstance().updateData(TABLE_NAME_006_BED_HISTORY_POP_MSG, cv, TABLE_FIELD_006_UUID, id);
    }

    /**
     * 插入一条数据
     *
     * @param remindBean
     */
    public void insertData(RemindBean remindBean) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_006_UUID, remindBean.getId());
        cv.put(TABLE_FIELD_006_PATIENT_ID, remindBean.getPatientId());
        cv.put(TABLE_FIELD_006_TITLE, remindBean.getTitle());
        cv.put(TABLE_FIELD_006_CONTENT, remindBean.getContent());
        cv.put(TABLE_FIELD_006_REMINDTIME, remindBean.getRemindTime());
        // submit_time records when this device stored the message, separate from remind_time,
        // which comes from the bean.
        cv.put(TABLE_FIELD_006_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        DatabaseManager.getInstance().insertData(TABLE_NAME_006_BED_HISTORY_POP_MSG, cv);
    }

    /**
     * 根据uuid检查数据是否存在
     *
     * @param uuid
     * @return
     */
    public boolean checkDataExistByUuid(String uuid) {
        // A null column list selects every column, but only the row count is used.
        Cursor cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_006_BED_HISTORY_POP_MSG, null, TABLE_FIELD_006_UUID + "=?"
                , new String[] {uuid}, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            // A null cursor is treated like no match and gives false.
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取七天内的所有历史消息
     *
     * @return
     */
    public List<RemindBean> getHistoryMsg(String mPatientId) {
        List<RemindBean> mlist = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar back seven days. If now is day D at 09:00:00, the cut-off is D-7 at
        // 09:00:00, and only rows stamped later than that, compared as text, are returned.
        calendar.add(Calendar.DAY_OF_WEEK, -7);
        // Filtered by patient and cut-off and ordered by submit_time descending, so the newest
        // message comes first.
        Cursor cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_006_BED_HISTORY_POP_MSG, null
                , TABLE_FIELD_006_PATIENT_ID + "=? AND " + TABLE_FIELD_006_SUBMIT_TIME + ">?"
                , new String[] {mPatientId, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date(calendar.getTimeInMillis()))}, null, null, TABLE_FIELD_006_SUBMIT_TIME + " DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RemindBean remindBean = new RemindBean();
                remindBean.setId(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_006_UUID)));
                // The patient id comes from the argument, which equals the column because of the
                // where clause; submit_time is not copied into the bean.
                remindBean.setPatientId(mPatientId);
                remindBean.setTitle(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_006_TITLE)));
                remindBean.setContent(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_006_CONTENT)));
                // Any value other than 1 reads as not yet read.
                remindBean.setReadComplete(cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_006_IS_READ_COMPLETE)) == 1);
                remindBean.setRemindTime(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_006_REMINDTIME)));
                mlist.add(remindBean);
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return mlist;
    }
}
