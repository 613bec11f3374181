/*
 * Defines the player's local SQLite schema as SQL string constants and builds it through
 * SQLiteOpenHelper. The constructor records only the file name and VERSION. Android calls onCreate
 * the first time a caller asks this helper for a database, and onCreate runs thirteen create
 * statements in one pass. The select and drop strings are not run here; they are public so other
 * classes can use them. FileDownloadDb and PluginInfoDb in this package read and write the
 * wcffiledownlog and plugin_info tables defined below.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.renleno.www.player.global.util.PlayerLogWriter;

/**
 * Creates renleno.db with one table per feature, and for each table a create statement, a column
 * select and a drop statement. Each select compares a key column with itself using !=. That is
 * never true, and NULL compares as unknown, so it returns the column layout with no rows.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    private static final String DBNAME = "renleno.db";
    /**
     * 数据库版本号
     */
    private static final int VERSION = 1;

    /**
     * A key string kept beside the schema constants; no column of any table below carries this
     * name.
     */
    public static final String IS_NURSING_KEY = "is_nursing";
    
    //region 播放用信息

    /**
     * PLAYER表创建语句
     */
    public static final String player_create = "CREATE TABLE IF NOT EXISTS player (deviceid varchar(50) primary key, name varchar(50), ip varchar(50), code varchar(50),  ward_code varchar(50),ward varchar(100), room varchar(30), bed varchar(100), host_device_id varchar(50), order_no integer, createtime varchar(20) )";
    /**
     * PLAYER表选择字段语句
     */
    public static final String player_selectallfields = "select deviceid, name, ip,code,  ward_code,ward,room,bed,host_device_id, order_no, createtime from player where deviceid != deviceid";
    /**
     * PLAYER表删除语句
     */
    public static final String player_drop = "DROP TABLE IF EXISTS player";

    /**
     * PLAYER_ATTRIBUTE表创建语句
     */
    public static final String player_attribute_create = "CREATE TABLE IF NOT EXISTS player_attribute (id varchar(50) primary key, deviceid varchar(50), name varchar(100), value varchar(100), remark varchar(50), createtime varchar(20) )";
    /**
     * PLAYER_ATTRIBUTE表选择字段语句
     */
    public static final String player_attribute_selectallfields = "select id,deviceid, name, value,remark, createtime from player_attribute where id != id";
    /**
     * PLAYER_ATTRIBUTE表删除语句
     */
    public static final String player_attribute_drop = "DROP TABLE IF EXISTS player_attribute";


    /**
     * WCF文件下载日志表创建语句
     */
    public static final String wcffiledownlog_create = "CREATE TABLE IF NOT EXISTS wcffiledownlog (resourceid varchar(50) primary key, successlength varchar(100), successid INTEGER, totalseqs integer, createtime varchar(20), modifytime varchar(20) )";
    /**
     * WCF文件下载日志表选择字段语句
     */
    public static final String wcffiledownlog_selectallfields = "select resourceid, successlength, successid, totalseqs, createtime, modifytime from wcffiledownlog where resourceid != resourceid";
    /**
     * WCF文件下载日志表删除语句
     */
    public static final String wcffiledownlog_drop = "DROP TABLE IF EXISTS wcffiledownlog";

    /**
     * 视频播放进度日志表创建语句
     */
    public static final String videoplaycurpositionlog_create = "CREATE TABLE IF NOT EXISTS videoplaycurpositionlog (elementid varchar(50) primary key, itemid varchar(50), currentposition integer,curindex integer, createtime varchar(20), modifytime varchar(20) )";
    /**
     * 视频播放进度日志表选择字段语句
     */
    public static final String videoplaycurpositionlog_selectallfields = "select elementid, itemid, currentposition,curindex, createtime, modifytime from videoplaycurpositionlog where elementid != elementid";
    /**
     * 视频播放进度日志表删除语句
     */
    public static final String videoplaycurpositionlog_drop = "DROP TABLE IF EXISTS videoplaycurpositionlog";

    /**
     * 直播电视日志表创建语句
     */
    public static final String tvlivevideolog_create = "CREATE TABLE IF NOT EXISTS tvlivevideolog (id varchar(50) primary key, name varchar(50), icon varchar(150),url varchar(150),isfavoriate integer, createtime varchar(20), modifytime varchar(20) )";
    /**
     * 直播电视日志表选择字段语句
     */
    public static final String tvlivevideolog_selectallfields = "select id, name, icon, url, isfavoriate, createtime, modifytime from tvlivevideolog where id != id";
    /**
     * 直播电视日志表删除语句
     */
    public static final String tvlivevideolog_drop = "DROP TABLE IF EXISTS tvlivevideolog";

    /**
     * 点播电视日志表创建语句
     */
    public static final String tvdemandvideolog_create = "CREATE TABLE IF NOT EXISTS tvdemandvideolog (id varchar(50) primary key, name varchar(50), poster varchar(150),url varchar(150),isfavoriate integer, currentposition integer, createtime varchar(20), modifytime varchar(20) )";
    /**
     * 点播电视日志表选择字段语句
     */
    public static final String tvdemandvideolog_selectallfields = "select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from tvdemandvideolog where id != id";
    /**
     * 点播电视日志表删除语句
     */
    public static final String tvdemandvideolog_drop = "DROP TABLE IF EXISTS tvdemandvideolog";

    /**
     * 字典表创建语句
     */
    public static final String systemConfig_create = "CREATE TABLE IF NOT EXISTS wm_dictionary (dic_id varchar(50) primary key, parent_id varchar(50), dic_code varchar(50) unique, dic_name varchar(100),  dic_value varchar(100),default_value varchar(100), order_no integer, createtime varchar(20) )";
    /**
     * 字典表选择字段语句
     */
    public static final String systemConfig_selectallfields = "select dic_id, parent_id, dic_code,dic_name,  dic_value,default_value,order_no, createtime from wm_dictionary where dic_id != dic_id";
    /**
     * 字典表删除语句
     */
    public static final String systemConfig_drop = "DROP TABLE IF EXISTS wm_dictionary";

    /**
     * 用户卡表创建语句
     */
    public static final String userCard_create = "CREATE TABLE IF NOT EXISTS wm_user_card (id varchar(255) primary key, card_no varchar(200), user_id varchar(50), user_name varchar(50),  state varchar(1),term_of_validity varchar(100), is_temp varchar(1))";
    /**
     * 用户卡表选择字段语句
     */
    public static final String userCard_selectallfields = "select id, card_no, user_id,user_name,state, term_of_validity, is_temp from wm_user_card where id != id";
    /**
     * 用户卡表删除语句
     */
    public static final String userCard_drop = "DROP TABLE IF EXISTS wm_user_card";

    /**
     * 插件信息表创建语句
     */
    public static final String pluginInfo_create = "CREATE TABLE IF NOT EXISTS plugin_info (package_name varchar(255) primary key, name varchar(100), version_name varchar(100),  version_code integer )";
    /**
     * 插件信息表选择字段语句
     */
    public static final String pluginInfo_selectallfields = "select name, package_name, version_name,version_code from plugin_info where package_name != package_name";
    /**
     * 插件信息表删除语句
     */
    public static final String pluginInfo_drop = "DROP TABLE IF EXISTS plugin_info";


    /**
     * 问卷提交表创建语句
     */
    public static final String questionnaireSubmitLog_create = "CREATE TABLE IF NOT EXISTS questionnaire_submit_log (id varchar(50) primary key, questionaire_id varchar(50), createtime varchar(20) )";
    /**
     * 问卷提交表选择字段语句
     */
    public static final String questionnaireSubmitLog_selectallfields = "select id, questionaire_id, createtime from questionnaire_submit_log where id != id";
    /**
     * 问卷提交表删除语句
     */
    public static final String questionnaireSubmitLog_drop = "DROP TABLE IF EXISTS questionnaire_submit_log";

    //endregion

    //region 通讯用信息

    /**
     * wm_rtc_log_call表创建语句
     */
    public static final String wmCallLog_create = "CREATE TABLE IF NOT EXISTS wm_rtc_log_call (id varchar(50) primary key, session_id varchar(50) unique, call_device_id varchar(50), call_device_name varchar(50),call_code varchar(10), call_ward_code varchar(40), call_room varchar(30), call_bed varchar(100), call_content varchar(150), call_type interger, deal_state interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200),in_hospital_id varchar(50), flag interger  DEFAULT 0)";
    /**
     * wm_rtc_log_call表选择字段语句
     */
    public static final String wmCallLog_selectallfields = "select id,session_id, call_device_id, call_device_name, call_code, call_ward_code, call_room, call_bed, call_content, call_type, deal_state, start_time, deal_time, end_time, remark, in_hospital_id,flag from wm_rtc_log_call where session_id != session_id";
    /**
     * wm_rtc_log_call表删除语句
     */
    public static final String wmCallLog_drop = "DROP TABLE IF EXISTS wm_rtc_log_call";


    /**
     * wm_rtc_log_answer表创建语句
     */
    public static final String wmAnswerLog_create = "CREATE TABLE IF NOT EXISTS wm_rtc_log_answer (id varchar(50) primary key, session_id varchar(50), answer_device_id varchar(50), answer_device_name varchar(50),answer_code varchar(10), answer_ward_code varchar(40), answer_room varchar(30), answer_bed varchar(100),  deal_state interger, start_time varchar(20), end_time varchar(20), flag interger  DEFAULT 0)";
    /**
     * wm_rtc_log_answer表选择字段语句
     */
    public static final String wmAnswerLog_selectallfields = "select id,session_id, answer_device_id, answer_device_name, answer_code, answer_ward_code, answer_room, answer_bed, deal_state, start_time, end_time , flag from wm_rtc_log_answer where session_id != session_id";
    /**
     * wm_rtc_log_answer表删除语句
     */
    public static final String wmAnswerLog_drop = "DROP TABLE IF EXISTS wm_rtc_log_answer";


    /**
     * call_local_log表创建语句
     */
    public static final String callLocalLog_create = "CREATE TABLE IF NOT EXISTS call_local_log (session_id varchar(50) primary key, device_id varchar(50), name varchar(50), code varchar(50), ward_code varchar(100), ward varchar(100), room varchar(30), bed varchar(100), call_type interger, call_content varchar(150), deal_state interger, is_read interger, start_time varchar(20), deal_time varchar(20), end_time varchar(20), remark varchar(200), in_hospital_id varchar(50))";
    /**
     * call_local_log表选择字段语句
     */
    public static final String callLocalLog_selectallfields = "select session_id, device_id, name, code, ward_code, ward, room, bed, call_type, call_content, deal_state, is_read, start_time, deal_time, end_time, remark,in_hospital_id from call_local_log where session_id != session_id";
    /**
     * call_local_log表删除语句
     */
    public static final String callLocalLog_drop = "DROP TABLE IF EXISTS call_local_log";
    //endregion

    public DBOpenHelper(Context context) {
        // Passing null as the cursor factory gives the platform's default cursors. Nothing is
        // opened here: the file is created or opened on the first getWritableDatabase or
        // getReadableDatabase call, which compares the stored schema version with VERSION to
        // choose onCreate, onUpgrade or onDowngrade.
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Runs once, when renleno.db does not exist yet. SQLiteOpenHelper wraps it in a transaction
     * and records VERSION afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All thirteen statements share one try block, so an exception skips every statement after
        // the failing one. Because the exception is only logged, SQLiteOpenHelper still commits
        // its transaction and stores VERSION. onCreate is not called again for a file that already
        // has a version, so tables after the failure stay absent.
        try{
            // SQLite does not enforce varchar(n) lengths, and these columns get TEXT affinity, so
            // a value longer than n is stored in full. IF NOT EXISTS makes each statement do
            // nothing when its table is already present.
            db.execSQL(DBOpenHelper.player_create);
            db.execSQL(DBOpenHelper.player_attribute_create);
            // No table declares a foreign key, so the order of these create statements carries no
            // dependency and can change freely.
            db.execSQL(DBOpenHelper.callLocalLog_create);
            // The type name interger contains INT, so SQLite's affinity rules still give
            // call_type, deal_state and flag INTEGER affinity. session_id is unique, so a second
            // row with the same session_id makes the insert fail. flag is 0 when a row omits it.
            db.execSQL(DBOpenHelper.wmCallLog_create);
            // Unlike wm_rtc_log_call, session_id is not unique in this table, so several answer
            // rows can share one session.
            db.execSQL(DBOpenHelper.wmAnswerLog_create);
            // modifytime holds the yyyyMMddHHmmss text written by FileDownloadDb, whose expiry
            // delete compares it as a string; writing another format into this column would change
            // which rows that delete removes.
            db.execSQL(DBOpenHelper.wcffiledownlog_create);
            db.execSQL(DBOpenHelper.videoplaycurpositionlog_create);
            db.execSQL(DBOpenHelper.tvlivevideolog_create);
            db.execSQL(DBOpenHelper.tvdemandvideolog_create);
            // dic_code is unique as well as the dic_id key, so two dictionary rows with different
            // ids but the same code cannot both be inserted.
            db.execSQL(DBOpenHelper.systemConfig_create);
            db.execSQL(DBOpenHelper.userCard_create);
            // package_name is the key here; PluginInfoDb deletes by exact package_name before
            // inserting, so at most one row exists per exact name.
            db.execSQL(DBOpenHelper.pluginInfo_create);
            db.execSQL(DBOpenHelper.questionnaireSubmitLog_create);
        }catch (Exception ex){
            // Logging is the only handling; the code that opened the database receives no
            // exception.
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * With VERSION at 1 this never runs for a newly created file. Raising VERSION alone changes no
     * existing table, because the body is empty and onCreate does not run again for a file that
     * already has a version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade. Opening
     * a file written with a higher version therefore succeeds and keeps that file's schema as it
     * is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
