/*
 * Logs each questionnaire submission in the questionnaire_submit_log table so callers can tell
 * whether a questionnaire was already sent within the last hour. Timestamps are stored as
 * yyyyMMddHHmmss strings. Their fixed-width digit layout makes plain string comparison in SQL
 * match time order. Rows older than 168 hours are purged when the singleton is built and again on
 * every getInstance call. Each method opens the database through DatabaseManager and calls
 * closeDatabase in its finally block.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 问卷提交日志表
 *
 */
public class QuestionnaireSubmitLogDb {


    private Context context;
    /**
     * Shared instance, created on the first getInstance call with the context passed then;
     * contexts passed later are ignored.
     */
    private static QuestionnaireSubmitLogDb questionnaireSubmitLogDb = null;

    private QuestionnaireSubmitLogDb(Context context) {
        this.context = context;
        this.deleteexpirelog();
    }

    /**
     * 单例
     *
     * @param context
     * @return
     */
    public static QuestionnaireSubmitLogDb getInstance(Context context) {
        if (null == questionnaireSubmitLogDb) {
            questionnaireSubmitLogDb = new QuestionnaireSubmitLogDb(context);
        }
        // Runs on every call, not just the first, so expired rows are cleared each time a caller
        // obtains the instance; on the first call it repeats the purge the constructor just did.
        questionnaireSubmitLogDb.deleteexpirelog();
        return questionnaireSubmitLogDb;
    }

    /**
     * 判断1小时内是否已上传
     *
     * @param questionaire_id
     * @return
     */
    public synchronized boolean isExist(String questionaire_id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The comparison is strictly greater than, so a submission stamped exactly one hour
            // ago no longer counts; any matching row makes the result true.
            cursor = DatabaseManager.getInstance(context).openDatabase().rawQuery("select * from questionnaire_submit_log where questionaire_id=? and createtime > ?",
                    new String[]{questionaire_id, getBeforeTimeInHour(1)});
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }

        return result;
    }


    public synchronized boolean insert(String questionaire_id) {
        boolean rs = false;
        try {
            String createtime = getTime();
            String id = UUID.randomUUID().toString();


            // Inserts only when a timestamp was produced; returns true only if execSQL completes
            // without throwing, and any error is logged and reported as false.
            if (!TextUtils.isEmpty(createtime)) {
                DatabaseManager.getInstance(context).openDatabase().
                        execSQL("insert into questionnaire_submit_log(id, questionaire_id, createtime) values(?,?,?)",
                                new Object[]{id, questionaire_id, createtime});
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


    public synchronized boolean deleteexpirelog() {
        boolean rs = false;
        try {
            // 168 hours is seven days; rows stamped before that cutoff are deleted.
            String  data = getBeforeTimeInHour(168);//一周
            if (!TextUtils.isEmpty(data)) {
                DatabaseManager.getInstance(context).openDatabase().
                        execSQL("delete from questionnaire_submit_log where createtime < ? ",
                                new Object[]{data});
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


    private String getTime() {
        Date date = new Date();
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
        return rs;
    }

    /**
     * 获取几小时前时间
     *
     * @param hour
     * @return
     */
    private String getBeforeTimeInHour(int hour) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Subtracting through Calendar.add rolls back across day, month and year boundaries, so
        // one hour before 00:30 on the first of a month gives 23:30 on the last day of the
        // previous month.
        cal.add(Calendar.HOUR_OF_DAY, hour * -1);
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());
        return rs;
    }
}
