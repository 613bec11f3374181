/*
 * Defines the application's database, sqlitemanager.db at version 1, as a lazily created single
 * instance of BaseSQLiteOpenHelper. Public constants name six tables and their columns, so callers
 * pass them to the inherited insert, query, update and delete helpers instead of writing literal
 * strings. onCreate builds all six tables, each keyed by an autoincrement _id, when the file is
 * first created, and onUpgrade does nothing. The instance is built with the application context
 * from DataProviderUtil, which is read when getInstance is first called.
 */
package cn.renleno.www.playercomponents.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

public class SQLiteManager extends BaseSQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; the database is stored under this name in the app's
     * database directory.
     */
    private static final String DB_NAME = "sqlitemanager.db"; // db name
    /**
     * Private, so the Holder field is the only instance of this class.
     */
    private SQLiteManager(@Nullable Context context, @Nullable String name,
                          @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first call loads Holder, whose static initializer creates the instance. The JVM
     * initializes a class once, so concurrent first calls still receive the same object.
     */
    public static SQLiteManager getInstance() {
        return SQLiteManager.Holder.SQ_LITE_MANAGER;
    }

    /**
     * 电视端,页面提醒弹框,提醒历史信息存储记录
     */
    public static final String TABLE_NAME_001_TV_HISTORY_POP_MSG = "tv_history_pop_msg";
    /**
     * Columns of tv_history_pop_msg; their SQL types and defaults are set in onCreate.
     */
    public static final String TABLE_FIELD_001_UUID = "uuid";
    public static final String TABLE_FIELD_001_TITLE = "title";
    public static final String TABLE_FIELD_001_CONTENT = "content";
    public static final String TABLE_FIELD_001_IS_READ_COMPLETE = "isReadComplete";
    public static final String TABLE_FIELD_001_REMINDTIME = "remind_time";
    public static final String TABLE_FIELD_001_SUBMIT_TIME = "submit_time";

    /**
     * 故障上报,上次提交记载
     */
    public static final String TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT = "fault_report_history_submit";
    /**
     * Columns of fault_report_history_submit. submit_time is a column name shared by all six
     * tables.
     */
    public static final String TABLE_FIELD_002_FAULT_TYPE = "fault_type";
    public static final String TABLE_FIELD_002_SUBMIT_TIME = "submit_time";

    /**
     * 广播节目音频列表
     */
    public static final String TABLE_NAME_003_PROGRAM_AUDIO_LIST = "program_audio_list";
    /**
     * Columns of program_audio_list; program_uuid also appears in broadcast_schedules and
     * broadcast_selected_terminal.
     */
    public static final String TABLE_FIELD_003_PROGRAM_UUID = "program_uuid";
    public static final String TABLE_FIELD_003_AUDIO_UUID = "audio_uuid";
    public static final String TABLE_FIELD_003_IS_AUDIO = "is_audio";
    public static final String TABLE_FIELD_003_PROGRAM_NAME = "program_name";
    public static final String TABLE_FIELD_003_AUDIO_NAME = "audio_name";
    public static final String TABLE_FIELD_003_AUDIO_PATH = "audio_path";
    public static final String TABLE_FIELD_003_SUBMIT_TIME = "submit_time";

    /**
     * 广播节目计划
     */
    public static final String TABLE_NAME_004_BROADCAST_SCHEDULE = "broadcast_schedules";
    /**
     * Columns of broadcast_schedules: a start time, a play count and one flag for the whole week
     * plus one flag for each day.
     */
    public static final String TABLE_FIELD_004_PROGRAM_UUID = "program_uuid";
    public static final String TABLE_FIELD_004_START_TIME = "start_time";
    public static final String TABLE_FIELD_004_PLAY_TIMES = "play_times";
    public static final String TABLE_FIELD_004_IS_ENABLE_ALL_WEEK = "is_enable_all_week";
    public static final String TABLE_FIELD_004_IS_ENABLE_MONDAY = "is_enable_monday";
    public static final String TABLE_FIELD_004_IS_ENABLE_THUESDAY = "is_enable_thuesday";
    public static final String TABLE_FIELD_004_IS_ENABLE_WENSDAY = "is_enable_wensday";
    public static final String TABLE_FIELD_004_IS_ENABLE_THURSDAY = "is_enable_thursday";
    public static final String TABLE_FIELD_004_IS_ENABLE_FRIDAY = "is_enable_friday";
    public static final String TABLE_FIELD_004_IS_ENABLE_SATURDAY = "is_enable_saturday";
    public static final String TABLE_FIELD_004_IS_ENABLE_SUNDAY = "is_enable_sunday";
    public static final String TABLE_FIELD_004_SUBMIT_TIME = "submit_time";

    /**
     * 广播节目选择广播终端
     */
    public static final String TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL = "broadcast_selected_terminal";
    /**
     * Columns of broadcast_selected_terminal, which pairs a program_uuid with a device_id.
     */
    public static final String TABLE_FIELD_005_PROGRAM_UUID = "program_uuid";
    public static final String TABLE_FIELD_005_DEVICE_ID = "device_id";
    public static final String TABLE_FIELD_005_SUBMIT_TIME = "submit_time";

    /**
     * 床头端,页面提醒弹框,提醒历史信息存储记录
     */
    public static final String TABLE_NAME_006_BED_HISTORY_POP_MSG = "bed_history_pop_msg";
    /**
     * Columns of bed_history_pop_msg: the same as tv_history_pop_msg plus patient_id.
     */
    public static final String TABLE_FIELD_006_UUID = "uuid";
    public static final String TABLE_FIELD_006_PATIENT_ID = "patient_id";
    public static final String TABLE_FIELD_006_TITLE = "title";
    public static final String TABLE_FIELD_006_CONTENT = "content";
    public static final String TABLE_FIELD_006_IS_READ_COMPLETE = "isReadComplete";
    public static final String TABLE_FIELD_006_REMINDTIME = "remind_time";
    public static final String TABLE_FIELD_006_SUBMIT_TIME = "submit_time";

    /**
     * Runs when the file is first created, and IF NOT EXISTS keeps a statement from failing on a
     * table that already exists. The statements run in order inside one try, so an exception skips
     * the remaining tables and is passed to ComponentLogWriter instead of being thrown.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // isReadComplete is stored as an integer that defaults to 0 when an insert omits it.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_001_TV_HISTORY_POP_MSG
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_001_UUID + " varchar(100), "
                    + TABLE_FIELD_001_TITLE + " text, "
                    + TABLE_FIELD_001_CONTENT + " text, "
                    + TABLE_FIELD_001_IS_READ_COMPLETE + " integer default 0, "
                    + TABLE_FIELD_001_REMINDTIME + " varchar(20), "
                    + TABLE_FIELD_001_SUBMIT_TIME + " varchar(20))");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_002_FAULT_REPORT_HISTORY_SUBMIT
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_002_FAULT_TYPE + " varchar(100), "
                    + TABLE_FIELD_002_SUBMIT_TIME + " varchar(20))");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_003_PROGRAM_AUDIO_LIST
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_003_PROGRAM_UUID + " varchar(36), "
                    + TABLE_FIELD_003_AUDIO_UUID + " varchar(36), "
                    + TABLE_FIELD_003_IS_AUDIO + " varchar(1), "
                    + TABLE_FIELD_003_PROGRAM_NAME + " text, "
                    + TABLE_FIELD_003_AUDIO_NAME + " text, "
                    + TABLE_FIELD_003_AUDIO_PATH + " text, "
                    + TABLE_FIELD_003_SUBMIT_TIME + " varchar(20))");

            // play_times defaults to 1 when an insert omits it. The day flags, like is_audio in
            // program_audio_list, are one-character text columns.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_004_BROADCAST_SCHEDULE
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_004_PROGRAM_UUID + " varchar(36), "
                    + TABLE_FIELD_004_START_TIME + " varchar(5), "
                    + TABLE_FIELD_004_PLAY_TIMES + " integer default 1, "
                    + TABLE_FIELD_004_IS_ENABLE_ALL_WEEK + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_MONDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_THUESDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_WENSDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_THURSDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_FRIDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_SATURDAY + " varchar(1), "
                    + TABLE_FIELD_004_IS_ENABLE_SUNDAY + " varchar(1), "
                    + TABLE_FIELD_004_SUBMIT_TIME + " varchar(20))");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_005_PROGRAM_UUID + " varchar(36), "
                    + TABLE_FIELD_005_DEVICE_ID + " text, "
                    + TABLE_FIELD_005_SUBMIT_TIME + " varchar(20))");

            // Same layout as tv_history_pop_msg with an extra patient_id column.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_006_BED_HISTORY_POP_MSG
                    + " (_id integer primary key autoincrement, "
                    + TABLE_FIELD_006_UUID + " varchar(100), "
                    + TABLE_FIELD_006_PATIENT_ID + " varchar(100), "
                    + TABLE_FIELD_006_TITLE + " text, "
                    + TABLE_FIELD_006_CONTENT + " text, "
                    + TABLE_FIELD_006_IS_READ_COMPLETE + " integer default 0, "
                    + TABLE_FIELD_006_REMINDTIME + " varchar(20), "
                    + TABLE_FIELD_006_SUBMIT_TIME + " varchar(20))");

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Empty, and Holder passes version 1, so a database file that already exists keeps its tables.
     * Schema changes in onCreate reach only newly created files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Holder is referenced only by getInstance, so the instance is not created until that first
     * call.
     */
    private static final class Holder {
        /**
         * A null cursor factory selects the default cursors. Version 1 is compared with the
         * version stored in the file when it is opened.
         */
        private static final SQLiteManager SQ_LITE_MANAGER = new SQLiteManager(DataProviderUtil.getInstance().getAppContext(), DB_NAME, null, 1);
    }
}
