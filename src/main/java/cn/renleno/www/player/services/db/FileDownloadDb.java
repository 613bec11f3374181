/*
 * Tracks download progress per resource in the wcffiledownlog table: how much has arrived, the
 * last good packet id and the total packet count. initstatus reads the row with select and then
 * inserts or updates it; the update overloads advance progress, and delete removes the row. Each
 * method opens the database through DatabaseManager and calls closeDatabase in a finally block, so
 * each call pairs its open with a close. Timestamps are fixed-width strings from getTime and
 * getBeforeTime, which lets deleteexpirelog, run by the constructor, drop rows untouched for 40
 * days with a plain string comparison.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载日志
 */
public class FileDownloadDb {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造方法
     * @param context
     */
    public FileDownloadDb(Context context) {
        this.context = context;
        // Every construction runs the 40-day purge, so creating an instance costs a database write
        // before any other call.
        deleteexpirelog();
    }

    /**
     * 根据资源标识查询下载记录
     * @param resourceid 资源标识
     * @return 下载记录
     */
    public Map<String, Object> select(String resourceid) {
        SQLiteDatabase database = null;
        Map<String, Object> data = new HashMap<String, Object>();
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance(context).openDatabase();
            cursor = database.rawQuery(
                    "select successlength,successid,totalseqs from wcffiledownlog where resourceid = ?",
                    new String[] { resourceid });
            // resourceid is the primary key, so at most one row matches; when none does, the map
            // stays empty.
            if (cursor.moveToNext()) {
                data.put("successlength", cursor.getString(0));
                data.put("successid", cursor.getInt(1));
                data.put("totalseqs", cursor.getInt(2));
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            if (data != null) {
                // Clearing on error makes a failed read look the same as a missing record, so
                // initstatus then attempts an insert.
                data.clear();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return data;
    }

    /**
     * 根据资源标识初始化下载记录
     * @param resourceid 资源标识
     * @param successlength 下载长度
     * @param successid 成功分包ID
     * @param totalseqs 分包总包数
     * @return 初始化执行结果 true：成功 false：失败
     */
    public boolean initstatus(String resourceid, String successlength,
                              int successid, int totalseqs) {
        boolean rs = false;
        Map<String, Object> data = select(resourceid);
        if (data == null || data.isEmpty()) {
            // No stored row: all four values are written, and createtime and modifytime are both
            // set to the current time.
            rs = insert(resourceid, successlength, successid, totalseqs);
        } else {
            // Existing row: only successlength, successid and modifytime change, and totalseqs
            // keeps its stored value. Example: a row with totalseqs 10 passed through
            // initstatus(id, "0", 0, 12) ends with successid 0 and totalseqs still 10.
            rs = update(resourceid, successlength, successid);
        }
        return rs;
    }

    /**
     * 添加下载记录
     * @param resourceid 资源标识
     * @param successlength 下载长度
     * @param successid 成功分包ID
     * @param totalseqs 分包总包数
     * @return 添加执行结果 true：成功 false：失败
     */
    public synchronized boolean insert(String resourceid,
                                       String successlength, int successid, int totalseqs) {
        SQLiteDatabase database = null;
        boolean rs = false;
        try {
            String time = this.getTime();
            // If formatting yields an empty string, nothing is written and false is returned.
            if (!TextUtils.isEmpty(time)) {
                database = DatabaseManager.getInstance(context)
                        .openDatabase();

                // A second insert for a resourceid that is already stored breaks the primary key;
                // the SQLException is logged and false is returned.
                database.execSQL(
                        "insert into wcffiledownlog(resourceid, successlength, successid,totalseqs,createtime,modifytime) values(?,?,?,?,?,?)",
                        new Object[] { resourceid, successlength, successid,
                                totalseqs, time, time });
                rs = true;
            }
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     * 根据资源标识更新下载记录
     * @param resourceid 资源标识
     * @param successlength 下载长度
     * @param successid 成功分包ID
     * @return 更新执行结果 true：成功 false：失败
     */
    public synchronized boolean update(String resourceid,
                                       String successlength, int successid) {
        SQLiteDatabase database = null;
        boolean rs = false;
        try {
            String time = this.getTime();
            if (!TextUtils.isEmpty(time)) {
                database = DatabaseManager.getInstance(context)
                        .openDatabase();
                database.execSQL(
                        "update wcffiledownlog set successlength=?,successid=?,modifytime=? where resourceid=?",
                        new Object[] { successlength, successid, time,
                                resourceid });
                // true means the statement ran, not that a row changed: an unknown resourceid
                // updates nothing and still returns true.
                rs = true;
            }
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     * 根据资源标识更新下载记录
     * @param resourceid 资源标识
     * @param successlength 下载长度
     * @param successid 成功分包ID
     * @param totalseqs 分包总包数
     * @return 更新执行结果 true：成功 false：失败
     */
    public synchronized boolean update(String resourceid,
                                       String successlength, int successid, int totalseqs) {
        SQLiteDatabase database = null;
        boolean rs = false;
        try {
            String time = this.getTime();
            if (!TextUtils.isEmpty(time)) {
                database = DatabaseManager.getInstance(context)
                        .openDatabase();
                // Works like the three-argument update but also overwrites totalseqs, for when a
                // resource's packet count changes; it also returns true when no row matched.
                database.execSQL(
                        "update wcffiledownlog set successlength=?,successid=?,totalseqs=?,modifytime=? where resourceid=?",
                        new Object[] { successlength, successid, totalseqs,
                                time, resourceid });
                rs = true;
            }
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     * 删除指定资源标识下载记录
     * @param resourceid 资源标识
     * @return 删除执行结果 true：成功 false：失败
     */
    public synchronized boolean delete(String resourceid) {
        SQLiteDatabase database = null;
        boolean rs = false;
        try {
            database = DatabaseManager.getInstance(context)
                    .openDatabase();
            database.execSQL(
                    "delete from wcffiledownlog where resourceid=?",
                    new Object[] { resourceid });
            // Also true when no row had this resourceid.
            rs = true;
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     *  删除指定日期前的下载记录(目前指定日期前40天)
     * @return 删除执行结果 true：成功 false：失败
     */
    public synchronized boolean deleteexpirelog() {
        SQLiteDatabase database = null;
        boolean rs = false;
        try {
            String mt = getBeforeTime(40);
            if (!TextUtils.isEmpty(mt)) {
                database = DatabaseManager.getInstance(context)
                        .openDatabase();
                // Both sides are yyyyMMddHHmmss strings of equal width in year-first order, so
                // string order matches time order. Rows with a NULL modifytime are kept, because
                // NULL < ? is never true.
                database.execSQL(
                        "delete from wcffiledownlog where modifytime < ? ",
                        new Object[] { mt });
                rs = true;
            }
        } catch (SQLException e) {
            PlayerLogWriter.getLogWriter().log(e);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     * 获取当前年月日时分秒
     * @return String
     */
    private String getTime() {
        Date date = new Date();
        // The 14-character pattern puts the year first and gives every field a fixed width, which
        // the string comparison in deleteexpirelog depends on.
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
        return rs;
    }

    /**
     * 获取指定天前的年月日时分秒
     * @param days
     * @return String
     */
    private String getBeforeTime(int days) {
        // A count of zero or less falls back to 2 days; deleteexpirelog passes 40.
        if (days <= 0) {
            days = 2;
        }
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries the subtraction across month and year boundaries and keeps the time of
        // day, so 40 days back gives a cutoff with the same hours, minutes and seconds as now.
        cal.add(Calendar.DAY_OF_MONTH, days * -1);
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());
        return rs;
    }
}
