/*
 * Keeps one saved playback position per play element, keyed by elementid, so playback can resume
 * where it stopped. setstatus reads the row through select and then calls insert or update, and
 * every method opens and closes the database through DatabaseManager. Create and modify times are
 * stored as yyyyMMddHHmmss strings; deleteexpirelog compares modifytime as text against a cutoff
 * 40 days back and removes older rows, and init runs that cleanup. Errors are logged and reported
 * as false or an empty map.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayCurPositionTable extends BaseTable {
    public static final String videoplaycurpositionlog_name = "videoplaycurpositionlog";

    /**
     * id-style trick: elementid != elementid is never true, so this query yields the columns and
     * no rows.
     */
    public static final String videoplaycurpositionlog_selectallfields =
            "select " +
                    "elementid, " +
                    "itemid, " +
                    "currentposition," +
                    "curindex, " +
                    "createtime, " +
                    "modifytime " +
                    "from " + videoplaycurpositionlog_name +
                    " where elementid != elementid";
    /**
     * elementid as primary key allows only one saved position per element; a second insert with
     * the same elementid fails.
     */
    public static final String videoplaycurpositionlog_create =
            "CREATE TABLE IF NOT EXISTS " + videoplaycurpositionlog_name +
                    " (" +
                    "elementid varchar(50) primary key, " +
                    "itemid varchar(50), " +
                    "currentposition integer," +
                    "curindex integer, " +
                    "createtime varchar(20), " +
                    "modifytime varchar(20) " +
                    ")";
    public static final String videoplaycurpositionlog_drop =
            "DROP TABLE IF EXISTS " + videoplaycurpositionlog_name;

    @Override
    public String getTableName() {
        return videoplaycurpositionlog_name;
    }

    @Override
    public String getTableCreateSql() {
        return videoplaycurpositionlog_create;
    }

    @Override
    public String getTableDropSql() {
        return videoplaycurpositionlog_drop;
    }

    @Override
    public String getSelectAllFields() {
        return videoplaycurpositionlog_selectallfields;
    }


    /**
     * Runs the expiry cleanup whenever the table is initialised.
     */
    @Override
    public void init() {
        deleteexpirelog();
    }

    public static VideoPlayCurPositionTable getInstance(Context context) {
        return (VideoPlayCurPositionTable) BaseTable.getInstance(VideoPlayCurPositionTable.class.getName());
    }


    /**
     * 查询
     */
    public Map<String, Object> select(String elementid) {
        Map<String, Object> data = new HashMap<>();
        Cursor statement = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String sql = "select itemid,elementid,currentposition,curindex from " + videoplaycurpositionlog_name + " where elementid = ?";
            statement = db.rawQuery(sql, new String[]{elementid});
            if (statement.moveToNext()) {
                data.put("itemid", statement.getString(0));
                data.put("elementid", statement.getString(1));
                data.put("currentposition", statement.getInt(2));
                data.put("curindex", statement.getInt(3));
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // Clearing on error keeps a partly filled map from being mistaken for an existing row.
            data.clear();
        } finally {
            if (statement != null) {
                statement.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return data;
    }

    /**
     * 记录播放条目播放进度
     */
    public synchronized boolean setstatus(String itemid, String elementid, int currentposition, int curindex) {
        boolean rs = false;
        Map<String, Object> data = select(elementid);
        if (data == null || data.isEmpty()) {//不存在 直接插入
            rs = insert(itemid, elementid, currentposition, curindex);
        } else {//已经存在 直接更新
            rs = update(itemid, elementid, currentposition, curindex);
        }
        return rs;
    }

    /**
     * 播放元素单条记录插入
     */
    public synchronized boolean insert(String itemid, String elementid, int currentposition, int curindex) {
        boolean rs = false;
        try {
            String timestamp = getTime();
            if (TextUtils.isEmpty(timestamp)) return rs;

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String sql_insert = "insert into videoplaycurpositionlog(elementid, itemid, currentposition,curindex, createtime, modifytime) values(?,?,?,?,?,?)";
            db.execSQL(sql_insert, new Object[]{elementid, itemid, currentposition, curindex, timestamp, timestamp});
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rs;
    }

    /**
     * 播放元素单条记录更新
     */
    public synchronized boolean update(String itemid, String elementid, int currentposition, int curindex) {
        boolean rs = false;
        try {
            String timestamp = getTime();
            if (TextUtils.isEmpty(timestamp)) return rs;

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String sql_update = "update videoplaycurpositionlog set itemid=?,currentposition=?,curindex=?,modifytime=? where elementid=?";
            db.execSQL(sql_update, new Object[]{itemid, currentposition, curindex, timestamp, elementid});
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rs;
    }


    /**
     * 删除全部记录
     */
    public synchronized boolean delete() {
        boolean rs = false;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.execSQL("delete from videoplaycurpositionlog");
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rs;
    }

    /**
     * 删除指定条目的记录信息
     */
    public synchronized boolean delete(String itemid) {
        boolean rs = false;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.execSQL("delete from videoplaycurpositionlog where itemid= ?", new Object[]{itemid});
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rs;
    }


    /**
     * 删除40天前的无效log；
     */
    public synchronized boolean deleteexpirelog() {
        boolean rs = false;
        try {
            String mt = getBeforeTime(40);
            if (TextUtils.isEmpty(mt)) return rs;
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.execSQL("delete from videoplaycurpositionlog where modifytime < ? ", new Object[]{mt});
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rs;
    }

    /**
     * 获取当前时间 时间戳
     *
     * @return yyyyMMddHHmmss 格式
     */
    private String getTime() {
        String rs = "";
        Date date = new Date();
        String dt = "yyyyMMddHHmmss";
        rs = DateUtil.getDateFormat(dt, date);
        return rs;
    }

    /**
     * 获取指定天数前的时间戳，天数不大于0时按2天计
     *
     * @return yyyyMMddHHmmss 格式
     */
    private String getBeforeTime(int days) {
        String rs = "";
        if (days <= 0) days = 2;
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -(1 * days));
        String dt = "yyyyMMddHHmmss";
        rs = DateUtil.getDateFormat(dt, cal.getTime());
        return rs;
    }

}
