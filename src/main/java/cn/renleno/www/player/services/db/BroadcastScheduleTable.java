/*
 * Keeps the play schedule of programs. Each row ties a program uuid to a start time in HH:mm, a
 * play count and per-weekday flags stored as "1" or "0". The rows for one program are written
 * together by batchInsertTable and removed by program uuid; there is no update method, so
 * replacing a schedule takes a delete by uuid followed by a fresh insert. queryDataByCurTime finds
 * the earliest enabled entry for a weekday, looks the program up in ProgramAudioListTable through
 * the BaseTable instance lookup, and returns it with the play count and the delay in milliseconds
 * until it should start.
 */
package cn.renleno.www.player.services.db;

import android.database.Cursor;
import android.text.TextUtils;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 播放时间策略(节目单)
 *
 */
public class BroadcastScheduleTable extends BaseTable {

    public static final String TABLE_NAME_004_BROADCAST_SCHEDULE = "broadcast_schedules";

    /**
     * Links rows to a program. Several rows may share one uuid, one for each start time.
     */
    public static final String TABLE_FIELD_004_PROGRAM_UUID = "program_uuid";
    /**
     * Kept as five-character HH:mm text. The zero padding lets the > comparison and ORDER BY on
     * this column follow clock order, e.g. "09:05" < "10:30".
     */
    public static final String TABLE_FIELD_004_START_TIME = "start_time";
    /**
     * Copied into ProgramAudioBean.setPlayCount by queryDataByCurTime, and 1 when the insert gives
     * no value.
     */
    public static final String TABLE_FIELD_004_PLAY_TIMES = "play_times";
    /**
     * Each weekday flag is "1" when enabled and "0" otherwise. The all-week flag is stored and
     * read back, but queryDataByCurTime filters only on the single day column.
     */
    public static final String TABLE_FIELD_004_IS_ENABLE_ALL_WEEK = "is_enable_all_week";
    public static final String TABLE_FIELD_004_IS_ENABLE_MONDAY = "is_enable_monday";
    public static final String TABLE_FIELD_004_IS_ENABLE_THUESDAY = "is_enable_thuesday";
    public static final String TABLE_FIELD_004_IS_ENABLE_WENSDAY = "is_enable_wensday";
    public static final String TABLE_FIELD_004_IS_ENABLE_THURSDAY = "is_enable_thursday";
    public static final String TABLE_FIELD_004_IS_ENABLE_FRIDAY = "is_enable_friday";
    public static final String TABLE_FIELD_004_IS_ENABLE_SATURDAY = "is_enable_saturday";
    public static final String TABLE_FIELD_004_IS_ENABLE_SUNDAY = "is_enable_sunday";
    public static final String TABLE_FIELD_004_SUBMIT_TIME = "submit_time";

    @Override
    public String getTableName() {
        return TABLE_NAME_004_BROADCAST_SCHEDULE;
    }

    @Override
    public String getTableCreateSql() {
        
String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_004_BROADCAST_SCHEDULE + " (_id integer primary key autoincrement, " +
                TABLE_FIELD_004_PROGRAM_UUID + " varchar(36), " +      //节目表对应的uuid
                TABLE_FIELD_004_START_TIME + " varchar(5), " +
                TABLE_FIELD_004_PLAY_TIMES + " integer default 1, " +
                TABLE_FIELD_004_IS_ENABLE_ALL_WEEK + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_MONDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_THUESDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_WENSDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_THURSDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_FRIDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_SATURDAY + " varchar(1), " +
                TABLE_FIELD_004_IS_ENABLE_SUNDAY + " varchar(1), " +
                TABLE_FIELD_004_SUBMIT_TIME + " varchar(20))";
        return sql;
    }

    @Override
    public String getTableDropSql() {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_004_BROADCAST_SCHEDULE;
        return sql;
    }

    @Override
    public String getSelectAllFields() {
        String sql = "select  _id, " +
                TABLE_FIELD_004_PROGRAM_UUID + ", " +
                TABLE_FIELD_004_START_TIME + ", " +
                TABLE_FIELD_004_PLAY_TIMES + ", " +
                TABLE_FIELD_004_IS_ENABLE_ALL_WEEK + ", " +
                TABLE_FIELD_004_IS_ENABLE_MONDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_THUESDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_WENSDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_THURSDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_FRIDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_SATURDAY + ", " +
                TABLE_FIELD_004_IS_ENABLE_SUNDAY + ", " +
                TABLE_FIELD_004_SUBMIT_TIME +
                " from " + TABLE_NAME_004_BROADCAST_SCHEDULE + " where _id != _id";//无数据查询
        return sql;
    }

    @Override
    public void init() {

    }

    /**
     * 获取关联数量
     * @param program_uuid
     * @return
     */
    public int getBroadcastScheduleCount(String program_uuid) {
        // Counts the rows whose program_uuid equals the argument, e.g. 3 when a program has three
        // start times.
        return DatabaseManager.getInstance().getRowSize(TABLE_NAME_004_BROADCAST_SCHEDULE, TABLE_FIELD_004_PROGRAM_UUID + "=?", new String[] {program_uuid});
    }

    /**
     * 删除指定uuid的数据
     *
     * @param programAudioBean
     */
    public void deleteData(ProgramAudioBean programAudioBean) {
        // Matches on the bean's uuid, so it removes the same rows as deleteDataByUuid called with
        // that uuid.
        DatabaseManager.getInstance().deleteData(TABLE_NAME_004_BROADCAST_SCHEDULE, TABLE_FIELD_004_PROGRAM_UUID, programAudioBean.getUuid());
    }

    /**
     * 批量插入数据
     *
     * @param mList
     * @param programAudioBean
     */
    public void batchInsertTable(List<BroadcastScheduleBean> mList, ProgramAudioBean programAudioBean) {
        // Column names listed in the same order as the values in each Object[] below. A new column
        // must go into both lists at the same position, or the values shift into the wrong
        // columns.
        String fieldName = TABLE_FIELD_004_PROGRAM_UUID + "," + TABLE_FIELD_004_START_TIME
                + "," + TABLE_FIELD_004_PLAY_TIMES + "," + TABLE_FIELD_004_IS_ENABLE_ALL_WEEK
                + "," + TABLE_FIELD_004_IS_ENABLE_MONDAY + "," + TABLE_FIELD_004_IS_ENABLE_THUESDAY
                + "," + TABLE_FIELD_004_IS_ENABLE_WENSDAY + "," + TABLE_FIELD_004_IS_ENABLE_THURSDAY
                + "," + TABLE_FIELD_004_IS_ENABLE_FRIDAY + "," + TABLE_FIELD_004_IS_ENABLE_SATURDAY
                + "," + TABLE_FIELD_004_IS_ENABLE_SUNDAY + "," + TABLE_FIELD_004_SUBMIT_TIME;
        List<Object[]> dataList = new ArrayList<>();
        for (BroadcastScheduleBean bean : mList) {
            // Every row takes the program uuid from programAudioBean, not from the schedule bean,
            // and gets its own submit_time of now. Booleans become "1" or "0" to fit the
            // varchar(1) columns, and an empty mList gives an empty dataList.
            Object[] data = new Object[]{programAudioBean.getUuid(), bean.getStartTime(), bean.getPlayTimes(),
                    bean.isEnableAllWeek() ? "1" : "0", bean.isEnableMonday() ? "1" : "0", bean.isEnableThuesday() ? "1" : "0",
                    bean.isEnableWensday() ? "1" : "0", bean.isEnableThursday() ? "1" : "0", bean.isEnableFriday() ? "1" : "0",
                    bean.isEnableSaturday() ? "1" : "0", bean.isEnableSunday() ? "1" : "0",
                    DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date())};
            dataList.add(data);
        }
        DatabaseManager.getInstance().batchInsertTable(TABLE_NAME_004_BROADCAST_SCHEDULE, fieldName, dataList);
    }

    /**
     * 根据uuid获取时间策略列表
     *
     * @param uuid
     * @return
     */
    public List<BroadcastScheduleBean> queryDataByUuid(String uuid) {
        List<BroadcastScheduleBean> mList = new ArrayList<>();
        // No order is given, so the rows come back in whatever order the table returns them.
        Cursor cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_004_BROADCAST_SCHEDULE, null, TABLE_FIELD_004_PROGRAM_UUID + "=?",
                new String[]{uuid}, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The program uuid and submit_time are not set on the returned beans; only the
                // start time, play count and day flags are.
                BroadcastScheduleBean broadcastScheduleBean = new BroadcastScheduleBean();
                broadcastScheduleBean.setStartTime(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_START_TIME)));
                broadcastScheduleBean.setPlayTimes(cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_004_PLAY_TIMES)));
                // TextUtils.equals accepts null, so a null flag reads as false, as does any value
                // other than "1".
                broadcastScheduleBean.setEnableAllWeek(TextUtils.equals(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_ALL_WEEK)), "1"));
                String enableMonday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_MONDAY));
                broadcastScheduleBean.setEnableMonday(TextUtils.equals(enableMonday, "1"));
                String enableThuesday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_THUESDAY));
                broadcastScheduleBean.setEnableThuesday(TextUtils.equals(enableThuesday, "1"));
                String enableWensday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_WENSDAY));
                broadcastScheduleBean.setEnableWensday(TextUtils.equals(enableWensday, "1"));
                String enableThursday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_THURSDAY));
                broadcastScheduleBean.setEnableThursday(TextUtils.equals(enableThursday, "1"));
                String enableFriday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_FRIDAY));
                broadcastScheduleBean.setEnableFriday(TextUtils.equals(enableFriday, "1"));
                String enableSaturday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_SATURDAY));
                broadcastScheduleBean.setEnableSaturday(TextUtils.equals(enableSaturday, "1"));
                String enableSunday = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_IS_ENABLE_SUNDAY));
                broadcastScheduleBean.setEnableSunday(TextUtils.equals(enableSunday, "1"));
                mList.add(broadcastScheduleBean);
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return mList;
    }

    /**
     * 根据节目uuid删除排播策略
     *
     * @param uuid
     */
    public void deleteDataByUuid(String uuid) {
        DatabaseManager.getInstance().deleteData(TABLE_NAME_004_BROADCAST_SCHEDULE, TABLE_FIELD_004_PROGRAM_UUID, uuid);
    }

    /**
     * 查询指定星期(0为周日)中的下一个待播放节目，addDays为相对今天的天数偏移
     *
     * @return
     */
    public ProgramAudioBean queryDataByCurTime(int dayOfWeek, int addDays) {
        // Maps the weekday number, 0 for Sunday through 6 for Saturday, to its flag column. Any
        // other number leaves chooseDay null and the method returns null, so a raw
        // Calendar.DAY_OF_WEEK value, which uses 1 for Sunday, would pick the wrong column.
        String chooseDay = null;
        switch (dayOfWeek) {
            case 0:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_SUNDAY;
                break;
            case 1:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_MONDAY;
                break;
            case 2:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_THUESDAY;
                break;
            case 3:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_WENSDAY;
                break;
            case 4:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_THURSDAY;
                break;
            case 5:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_FRIDAY;
                break;
            case 6:
                chooseDay = TABLE_FIELD_004_IS_ENABLE_SATURDAY;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(chooseDay)) {
            return null;
        }
        // Current clock time, e.g. "14:20", used only when the day asked for is today.
        String curHmTime = DateUtil.getDateFormat("HH:mm", new Date());
        Cursor cursor = null;
        // For today, only entries later than now are candidates, and the comparison is strict, so
        // an entry at the current minute is skipped. For any other day every enabled entry counts.
        // Both queries sort by start_time ascending and pass "0,1" as the limit, so at most the
        // earliest row comes back.
        if (addDays == 0) {
            cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_004_BROADCAST_SCHEDULE, null, chooseDay + "=? AND "
                    + TABLE_FIELD_004_START_TIME + ">?", new String[]{"1", curHmTime}, null, null, TABLE_FIELD_004_START_TIME, "0,1");
        } else {
            cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_004_BROADCAST_SCHEDULE, null, chooseDay + "=?", new String[]{"1"}, null, null, TABLE_FIELD_004_START_TIME, "0,1");
        }
        if (cursor != null && cursor.moveToNext()) {
            String startTime = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_START_TIME));
            int playCount = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_004_PLAY_TIMES));
            try {
                // Splits "HH:mm" into hour and minute. A malformed value throws into the catch,
                // which logs it and leads to null.
                String[] duration = startTime.split(":");
                Calendar calendar = Calendar.getInstance();
                // The target is today plus addDays, at the entry's hour and minute with seconds
                // set to zero. For example, now 10:15:30 with addDays 0 and start "10:30" gives
                // about 14 min 30 s, or 870000 ms; addDays 1 with "08:00" gives the time until
                // 08:00 tomorrow.
                calendar.add(Calendar.DAY_OF_MONTH, addDays);
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(duration[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(duration[1]));
                calendar.set(Calendar.SECOND, 0);
                Calendar curCalendar = Calendar.getInstance();
                long delayedTime = calendar.getTimeInMillis() - curCalendar.getTimeInMillis();
                String uuid = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_004_PROGRAM_UUID));
                // Gets the ProgramAudioListTable from the BaseTable instance lookup by class name.
                // If no program has this uuid, the method returns null.
                ProgramAudioListTable programAudioListTable = (ProgramAudioListTable) getInstance(ProgramAudioListTable.class.getName());
                ProgramAudioBean programAudioBean = programAudioListTable.queryDataByUuid(uuid);
                if (programAudioBean == null) {
                    return null;
                }
                // The play count and delay come from the schedule row, not from the program row.
                programAudioBean.setPlayCount(playCount);
                programAudioBean.setDelayTime(delayedTime);
                return programAudioBean;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        } else if (cursor != null) {
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }
}
