/*
 * Keeps programs and their audio clips in one table. A program is a header row with is_audio "0";
 * each clip is a row with is_audio "1" that carries its owning program_uuid plus its own uuid,
 * name and file path. The insert and update methods stamp rows with a submit time. The query
 * methods rebuild ProgramAudioBean objects by grouping clip rows under their program and summing
 * each clip's duration, read from the audio file. Deleting a program also clears its entries in
 * the broadcast schedule and selected-terminal tables.
 */
package cn.renleno.www.player.services.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import com.renleno.mutilspeaker.coder.MediaDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 节目语音列表
 */

public class ProgramAudioListTable extends BaseTable {


    public static final String TABLE_NAME_003_PROGRAM_AUDIO_LIST = "program_audio_list";
    public static final String TABLE_FIELD_003_PROGRAM_UUID = "program_uuid";//program
    public static final String TABLE_FIELD_003_AUDIO_UUID = "audio_uuid";//audio
    public static final String TABLE_FIELD_003_IS_AUDIO = "is_audio";//是否是子集 0是program，1是audio
    public static final String TABLE_FIELD_003_PROGRAM_NAME = "program_name";//program名称
    public static final String TABLE_FIELD_003_AUDIO_NAME = "audio_name";//audio名称
    public static final String TABLE_FIELD_003_AUDIO_PATH = "audio_path";//audio路径
    public static final String TABLE_FIELD_003_SUBMIT_TIME = "submit_time";//program提交时间

    /**
     * _id is the only key; program_uuid and audio_uuid have no unique constraint, so nothing in
     * the table prevents duplicate program or clip uuids.
     */
    private static final String table_create_003_program_audio_list = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_003_PROGRAM_AUDIO_LIST
            + " (_id integer primary key autoincrement"
            + ", " + TABLE_FIELD_003_PROGRAM_UUID + " varchar(36)"
            + ", " + TABLE_FIELD_003_AUDIO_UUID + " varchar(36)"
            + ", " + TABLE_FIELD_003_IS_AUDIO + " varchar(1)"
            + ", " + TABLE_FIELD_003_PROGRAM_NAME + " text"
            + ", " + TABLE_FIELD_003_AUDIO_NAME + " text"
            + ", " + TABLE_FIELD_003_AUDIO_PATH + " text"
            + ", " + TABLE_FIELD_003_SUBMIT_TIME + " varchar(20)"
            + ")";

    /**
     * The condition _id != _id is never true, so this query returns the column set with no rows.
     */
    private final static String table_selectallfields_003_program_audio_list = "select "
            + " _id"
            + ", " + TABLE_FIELD_003_PROGRAM_UUID
            + ", " + TABLE_FIELD_003_AUDIO_UUID
            + ", " + TABLE_FIELD_003_IS_AUDIO
            + ", " + TABLE_FIELD_003_PROGRAM_NAME
            + ", " + TABLE_FIELD_003_AUDIO_NAME
            + ", " + TABLE_FIELD_003_AUDIO_PATH
            + ", " + TABLE_FIELD_003_SUBMIT_TIME
            + " from " + TABLE_NAME_003_PROGRAM_AUDIO_LIST
            + " where _id != _id";
    private final static String table_drop_003_program_audio_list = "DROP TABLE IF EXISTS " + TABLE_NAME_003_PROGRAM_AUDIO_LIST;


    @Override
    public String getTableName() {
        return TABLE_NAME_003_PROGRAM_AUDIO_LIST;
    }

    @Override
    public String getTableCreateSql() {
        return table_create_003_program_audio_list;
    }

    @Override
    public String getTableDropSql() {
        return table_drop_003_program_audio_list;
    }

    @Override
    public String getSelectAllFields() {
        return table_selectallfields_003_program_audio_list;
    }

    @Override
    public void init() {

    }

    /**
     * 通过program本身的uuid获取节目的bean
     */
    public ProgramAudioBean queryDataByUuid(String programUUID) {
        String table = TABLE_NAME_003_PROGRAM_AUDIO_LIST;
        String selection = TABLE_FIELD_003_PROGRAM_UUID + "=?";
        String[] selectionArgs = {programUUID};
        String groupBy = null;
        String having = null;
        // Submit times use the zero-padded "yyyy-MM-dd HH:mm:ss" pattern, so sorting the text
        // sorts by time, and clips come back in the order they were inserted.
        String orderBy = TABLE_FIELD_003_SUBMIT_TIME;
        String limit = null;
        Cursor cursor = DatabaseManager.getInstance().queryData(table, null, selection, selectionArgs, groupBy, having, orderBy, limit);
        // A program uuid with no rows at all yields null rather than an empty bean.
        if (cursor != null && cursor.getCount() > 0) {
            ProgramAudioBean data = new ProgramAudioBean();
            // Clips are appended to the list the new bean already holds; that same list is set
            // back on the bean after the loop.
            List<ProgramAudioBean.ChildBean> childBeanList = data.getChildBeans();
            while (cursor.moveToNext()) {
                String isAudio = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_IS_AUDIO));
                String audioUUID = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_AUDIO_UUID));
                String audioName = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_AUDIO_NAME));
                String audioPath = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_AUDIO_PATH));

                if (TextUtils.equals(isAudio, "1")) {
                    //音频
                    ProgramAudioBean.ChildBean childBean = new ProgramAudioBean.ChildBean(audioUUID, audioName, audioPath, MediaDecoder.getDuration(audioPath));
                    childBeanList.add(childBean);
                } else {
                    //节目
                    data.setUuid(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_PROGRAM_UUID)));
                    data.setProgramName(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_PROGRAM_NAME)));
                }
            }

            // The total is the sum of clip lengths: clips of 3000 and 4500 give 7500, in whatever
            // unit getLength reports.
            long totalLength = 0;
            for (ProgramAudioBean.ChildBean childBean : childBeanList) {
                totalLength += childBean.getLength();
            }
            data.setChildBeans(childBeanList);
            data.setTotalLength(totalLength);


            //操作完后释放
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            return data;
        } else {
            //无数据
            return null;
        }
    }

    /**
     * 插入新program
     */
    public void insertData(ProgramAudioBean programAudioBean) {
        // Writes only the program header row, leaving the audio columns null. It does not look for
        // an existing program with the same uuid, so calling it twice stores two header rows.
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_003_PROGRAM_UUID, programAudioBean.getUuid());
        cv.put(TABLE_FIELD_003_IS_AUDIO, "0");
        cv.put(TABLE_FIELD_003_PROGRAM_NAME, programAudioBean.getProgramName());
        cv.put(TABLE_FIELD_003_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        DatabaseManager.getInstance().insertData(TABLE_NAME_003_PROGRAM_AUDIO_LIST, cv);
    }

    /**
     * 更新
     */
    public void updateData(ProgramAudioBean programAudioBean) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_003_PROGRAM_NAME, programAudioBean.getProgramName());
        cv.put(TABLE_FIELD_003_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        // The is_audio = "0" condition limits the change to the header row, so clip rows keep
        // their names and submit times.
        String whereClause = TABLE_FIELD_003_PROGRAM_UUID + "=? AND " + TABLE_FIELD_003_IS_AUDIO
                + "=?";
        String[] whereArgs = {programAudioBean.getUuid(), "0"};
        DatabaseManager.getInstance().updateData(TABLE_NAME_003_PROGRAM_AUDIO_LIST, cv, whereClause, whereArgs);
    }

    /**
     * 删除一个节目，连带节目下的语音以及之前的排期都删除
     */
    public void deleteData(ProgramAudioBean programAudioBean) {
        // Passes program_uuid as the column to match, which covers the header and clip rows alike.
        // The schedule and selected-terminal tables are then cleared by the same uuid.
        DatabaseManager.getInstance().deleteData(TABLE_NAME_003_PROGRAM_AUDIO_LIST
                , TABLE_FIELD_003_PROGRAM_UUID, programAudioBean.getUuid());

        //之前有可能排期了
        BroadcastScheduleTable broadcastScheduleTable = ((BroadcastScheduleTable)
                BaseTable.getInstance(BroadcastScheduleTable.class.getName()));
        broadcastScheduleTable.deleteDataByUuid(programAudioBean.getUuid());

        //删除节目选中的终端
        BroadcastSelectedTerminalTable broadcastSelectedTerminalTable = ((BroadcastSelectedTerminalTable)
                BaseTable.getInstance(BroadcastSelectedTerminalTable.class.getName()));
        broadcastSelectedTerminalTable.deleteDataByUuid(programAudioBean.getUuid());
    }

    /**
     * Matches on audio_uuid rather than program_uuid, so a clip uuid stored under several programs
     * is removed from all of them.
     */
    public void deleteDataByUuid(String audioUUID) {
        DatabaseManager.getInstance().deleteData(TABLE_NAME_003_PROGRAM_AUDIO_LIST
                , TABLE_FIELD_003_AUDIO_UUID, audioUUID);
    }

    /**
     * 向节目添加语音
     */
    public void insertData(String programUUID, String audioUUID, String audioName, String audioPath) {
        // Adds one clip row under programUUID without checking that a header row for that program
        // exists.
        ContentValues cv = new ContentValues();
        cv.put(TABLE_FIELD_003_PROGRAM_UUID, programUUID);
        cv.put(TABLE_FIELD_003_AUDIO_UUID, audioUUID);
        cv.put(TABLE_FIELD_003_IS_AUDIO, "1");
        cv.put(TABLE_FIELD_003_AUDIO_NAME, audioName);
        cv.put(TABLE_FIELD_003_AUDIO_PATH, audioPath);
        cv.put(TABLE_FIELD_003_SUBMIT_TIME, DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        DatabaseManager.getInstance().insertData(TABLE_NAME_003_PROGRAM_AUDIO_LIST, cv);
    }

    /**
     * 获取所有节目的列表
     */
    public List<ProgramAudioBean> queryData() {
        //先获取节目的列表，然后对应获取
        String table = TABLE_NAME_003_PROGRAM_AUDIO_LIST;
        // First selects only header rows; each program's clips are then fetched with a second
        // query per program.
        String selection = TABLE_FIELD_003_IS_AUDIO + "=?";
        String[] selectionArgs = {"0"};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        List<ProgramAudioBean> programList = new ArrayList<>();
        Cursor cursor = DatabaseManager.getInstance().queryData(table, null, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProgramAudioBean program = new ProgramAudioBean();
                program.setUuid(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_PROGRAM_UUID)));
                program.setProgramName(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_003_PROGRAM_NAME)));

                // The clip query below filters on this program's uuid and is_audio "1" and has no
                // ordering, unlike queryDataByUuid, which sorts by submit time.
                List<ProgramAudioBean.ChildBean> childBeanList = new ArrayList<>();
                //对应查询
                Cursor audioCursor = DatabaseManager.getInstance().queryData(TABLE_NAME_003_PROGRAM_AUDIO_LIST, null
                        , TABLE_FIELD_003_PROGRAM_UUID + "=? AND " + TABLE_FIELD_003_IS_AUDIO
                                + "=?"
                        , new String[]{program.getUuid(), "1"}
                        , null, null, null, null);
                if (audioCursor != null) {
                    while (audioCursor.moveToNext()) {
                        String uuid = audioCursor.getString(audioCursor.getColumnIndex(TABLE_FIELD_003_AUDIO_UUID));
                        String name = audioCursor.getString(audioCursor.getColumnIndex(TABLE_FIELD_003_AUDIO_NAME));
                        String path = audioCursor.getString(audioCursor.getColumnIndex(TABLE_FIELD_003_AUDIO_PATH));
                        ProgramAudioBean.ChildBean childBean = new ProgramAudioBean.ChildBean(uuid, name, path, MediaDecoder.getDuration(path));
                        childBeanList.add(childBean);
                    }
                    //释放
                    audioCursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }

                long totalLength = 0;
                for (ProgramAudioBean.ChildBean childBean : childBeanList) {
                    totalLength += childBean.getLength();
                }
                program.setChildBeans(childBeanList);
                program.setTotalLength(totalLength);

                programList.add(program);
            }
            //操作完后释放
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }

        //在最后追加一条空的数据
        ProgramAudioBean program = new ProgramAudioBean();
        programList.add(program);

        return programList;
    }
}
