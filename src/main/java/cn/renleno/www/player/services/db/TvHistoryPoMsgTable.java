/*
 * Keeps a local log of reminder messages in the tv_history_pop_msg table. Messages are inserted
 * with the current time as submit_time and with isReadComplete left at its default of 0,
 * checkIsVividModel tests whether a uuid is already stored, and setReadComplete sets the flag to
 * 1. The unread count and the history list both see only rows whose submit_time falls within the
 * last seven days, compared as text. Each query, when it gets a cursor, closes that cursor and
 * then calls DatabaseManager.closeDatabase.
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

public class TvHistoryPoMsgTable extends BaseTable{
    public static final String TABLE_NAME_001_TV_HISTORY_POP_MSG = "tv_history_pop_msg";
    public static final String TABLE_FIELD_001_UUID = "uuid";
    public static final String TABLE_FIELD_001_TITLE = "title";
    public static final String TABLE_FIELD_001_CONTENT = "content";
    public static final String TABLE_FIELD_001_IS_READ_COMPLETE = "isReadComplete";
    public static final String TABLE_FIELD_001_REMINDTIME = "remind_time";
    public static final String TABLE_FIELD_001_SUBMIT_TIME = "submit_time";

    @Override
    public void init() {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME_001_TV_HISTORY_POP_MSG;
    }

    @Override
    public String getTableCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME_001_TV_HISTORY_POP_MSG);
        sb.append(" (");
        // _id is an autoincrement surrogate key; uuid has no unique constraint, so the same
        // message can be stored twice unless it is checked beforehand.
        sb.append("_id integer primary key autoincrement, ");
        sb.append(TABLE_FIELD_001_UUID).append(" varchar(100), ");
        sb.append(TABLE_FIELD_001_TITLE).append(" text, ");
        sb.append(TABLE_FIELD_001_CONTENT).append(" text, ");
        // With a default of 0, a newly inserted message counts as unread, since the insert method
        // never sets this column.
        sb.append(TABLE_FIELD_001_IS_READ_COMPLETE).append(" integer default 0, ");
        sb.append(TABLE_FIELD_001_REMINDTIME).append(" varchar(20), ");
        sb.append(TABLE_FIELD_001_SUBMIT_TIME).append(" varchar(20)");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String getTableDropSql() {
        return "DROP TABLE IF EXISTS "+TABLE_NAME_001_TV_HISTORY_POP_MSG;
    }

    @Override
    public String getSelectAllFields() {
        // _id != _id is never true, so this query returns no rows, only the column list.
        return "select  _id, uuid, title, content, isReadComplete, remind_time, submit_time from tv_history_pop_msg where _id != _id";
    }


    /**
     * 获取未读的消息
     */
    public int getUnReadMsgCount(){
        //只显示7天内的历史消息
        Calendar calendar = Calendar.getInstance();
        // Adding -7 to DAY_OF_WEEK moves the calendar back seven whole days. The cutoff is
        // formatted yyyy-MM-dd HH:mm:ss to match submit_time, and with fixed-width fields a text
        // comparison with > follows time order, so a row stamped three days ago sorts after the
        // cutoff and is counted.
        calendar.add(Calendar.DAY_OF_WEEK,-7);
        Cursor c= DatabaseManager.getInstance().queryData(TABLE_NAME_001_TV_HISTORY_POP_MSG, null,TABLE_FIELD_001_IS_READ_COMPLETE+"=? AND "+TABLE_FIELD_001_SUBMIT_TIME+">?", new String[]{"0", DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",new Date(calendar.getTimeInMillis()))}, null, null, null, null);
        int count = 0;
        if(c!=null){
            // The count is the number of matching rows; a null cursor gives 0.
            count = c.getCount();
        }
        if (c != null) {
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * 设置消息已阅读
     */
    public void setReadComplete(RemindBean historyRemindBean) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_001_IS_READ_COMPLETE, 1);
        // Only the read flag changes; the row is located through DatabaseManager.updateData, with
        // the uuid column and the bean's id as the key.
        DatabaseManager.getInstance().updateData(TABLE_NAME_001_TV_HISTORY_POP_MSG,cv,TABLE_FIELD_001_UUID,historyRemindBean.getId());
    }

    /**
     * 数据插入到数据库
     */
    public void insertToHistoryMsgDB(RemindBean remindBean) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_001_UUID, remindBean.getId());
        cv.put(TABLE_FIELD_001_TITLE, remindBean.getTitle());
        cv.put(TABLE_FIELD_001_CONTENT, remindBean.getContent());
        cv.put(TABLE_FIELD_001_REMINDTIME, remindBean.getRemindTime());
        // submit_time records when the message was stored here, not its remind time, and the
        // seven-day window filters on this value.
        cv.put(TABLE_FIELD_001_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        DatabaseManager.getInstance().insertData(TABLE_NAME_001_TV_HISTORY_POP_MSG,cv);
    }

    /**
     * 判断是否未写入数据库
     */
    public boolean checkIsVividModel(RemindBean remindBean){
        // Returns true when no row has the bean's uuid and false when one or more do; a null
        // cursor also counts as not stored and returns true.
        Cursor c = DatabaseManager.getInstance().queryData(TABLE_NAME_001_TV_HISTORY_POP_MSG,null,TABLE_FIELD_001_UUID+"=?",new String[]{remindBean.getId()},null,null,null,null);
        if(c!=null){
            if(c.getCount()>0){
                c.close();
                DatabaseManager.getInstance().closeDatabase();
                return false;
            }else{
                c.close();
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return true;

    }

    public List<RemindBean> getHistoryMsg() {
        List<RemindBean> list= new ArrayList<>();
        //只显示7天内的历史消息
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_WEEK,-7);
        // Rows come newest first by submit_time, but the submit time itself is not copied into the
        // bean.
        Cursor c= DatabaseManager.getInstance().queryData(TABLE_NAME_001_TV_HISTORY_POP_MSG, null,TABLE_FIELD_001_SUBMIT_TIME+">?", new String[]{DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",new Date(calendar.getTimeInMillis()))}, null, null, TABLE_FIELD_001_SUBMIT_TIME+" DESC", null);
        if(c!=null){
            while (c.moveToNext()) {
                RemindBean historyRemindBean = new RemindBean();
                historyRemindBean.setId(c.getString(c.getColumnIndex(TABLE_FIELD_001_UUID)));	
                historyRemindBean.setTitle(c.getString(c.getColumnIndex(TABLE_FIELD_001_TITLE)));	
                historyRemindBean.setContent(c.getString(c.getColumnIndex(TABLE_FIELD_001_CONTENT)));
                // The read flag is true only for a stored value of 1, so the default 0 maps to
                // false.
                historyRemindBean.setReadComplete(c.getInt(c.getColumnIndex(TABLE_FIELD_001_IS_READ_COMPLETE))==1);
                historyRemindBean.setRemindTime(c.getString(c.getColumnIndex(TABLE_FIELD_001_REMINDTIME)));
                list.add(historyRemindBean);
            }
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }
}
