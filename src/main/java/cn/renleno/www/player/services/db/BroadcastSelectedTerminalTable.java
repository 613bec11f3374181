/*
 * Records which terminals, by device id, a program is sent to, with one row per device per program
 * uuid. batchInsertTable writes a whole selection with each row stamped at the current time,
 * queryDataByUuid reads the device ids back, and deleteDataByUuid clears a program's selection,
 * all through the shared DatabaseManager.
 */
package cn.renleno.www.player.services.db;

import android.database.Cursor;

import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.model.hospital.TerminalSelectBean;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 播放节目单选中的终端列表
 *
 */
public class BroadcastSelectedTerminalTable extends BaseTable {

    public static final String TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL = "broadcast_selected_terminal";

    public static final String TABLE_FIELD_005_PROGRAM_UUID = "program_uuid";
    /**
     * Stored as text of any length, unlike the fixed-width uuid column.
     */
    public static final String TABLE_FIELD_005_DEVICE_ID = "device_id";
    public static final String TABLE_FIELD_005_SUBMIT_TIME = "submit_time";

    @Override
    public String getTableName() {
        return TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL;
    }

    @Override
    public String getTableCreateSql() {
        
String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL + " (_id integer primary key autoincrement, " +
                TABLE_FIELD_005_PROGRAM_UUID + " varchar(36), " +
                TABLE_FIELD_005_DEVICE_ID + " text, " +
                TABLE_FIELD_005_SUBMIT_TIME + " varchar(20))";
        return sql;
    }

    @Override
    public String getTableDropSql() {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL;
        return sql;
    }

    @Override
    public String getSelectAllFields() {
        String sql = "select  _id, " +
                TABLE_FIELD_005_PROGRAM_UUID + ", " +
                TABLE_FIELD_005_DEVICE_ID + ", " +
                TABLE_FIELD_005_SUBMIT_TIME +
                " from " + TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL + " where _id != _id";        //无数据查询
        return sql;
    }

    @Override
    public void init() {

    }

    /**
     * 根据节目uuid删除选中的终端
     *
     * @param uuid
     */
    public void deleteDataByUuid(String uuid) {
        // There is no update method, so changing a program's selection takes this delete followed
        // by a new batchInsertTable.
        DatabaseManager.getInstance().deleteData(TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL, TABLE_FIELD_005_PROGRAM_UUID, uuid);
    }

    /**
     * 批量插入数据
     *
     * @param mList
     * @param programAudioBean
     */
    public void batchInsertTable(List<TerminalSelectBean> mList, ProgramAudioBean programAudioBean) {
        // The order of these names must match the three values in each Object[] below.
        String fieldName = TABLE_FIELD_005_PROGRAM_UUID + "," + TABLE_FIELD_005_DEVICE_ID + "," + TABLE_FIELD_005_SUBMIT_TIME;
        List<Object[]> dataList = new ArrayList<>();
        // Each TerminalSelectBean gives one row. Only its device id is stored, together with the
        // program uuid and the current time.
        for (int i = 0; i < mList.size(); i ++) {
            Object[] data = new Object[]{programAudioBean.getUuid(), mList.get(i).getDeviceId(), DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date())};
            dataList.add(data);
        }
        DatabaseManager.getInstance().batchInsertTable(TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL, fieldName, dataList);
    }

    /**
     * 根据uuid获取选中的终端列表
     *
     * @param uuid
     * @return
     */
    public List<TerminalSelectBean> queryDataByUuid(String uuid) {
        List<TerminalSelectBean> mList = new ArrayList<>();
        Cursor cursor = DatabaseManager.getInstance().queryData(TABLE_NAME_005_BROADCAST_SELECTED_TERMINAL, null, TABLE_FIELD_005_PROGRAM_UUID + "=?", new String[] {uuid}, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TerminalSelectBean terminalSelectBean = new TerminalSelectBean();
                // Only device_id is restored, so the other TerminalSelectBean fields keep their
                // defaults.
                terminalSelectBean.setDeviceId(cursor.getString(cursor.getColumnIndex(TABLE_FIELD_005_DEVICE_ID)));
                mList.add(terminalSelectBean);
            }
            // The cursor and database are closed after the loop, and a null cursor gives an empty
            // list.
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return mList;
    }
}
