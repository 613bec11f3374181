/*
 * Stores and reads system configuration entries in the wm_dictionary table, where each entry has a
 * code, name, value, default value and order number and may point to a parent entry by id. A batch
 * write saves a list of entries inside one transaction, replacing rows that clash. Two lookups
 * read either the children of the entry with a given code or a single entry by code. All three
 * public methods lock the same obj monitor, so on the shared instance they run one at a time. Each
 * opens the database through DatabaseManager and calls closeDatabase in its finally block.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemConfigDb {


    private Context context;
    private static SystemConfigDb systemConfigDb = null;
    /**
     * Monitor that serializes the batch write and both lookups on this instance.
     */
    private Object obj = new Object();

    private SystemConfigDb(Context context) {
        this.context = context;
    }

    /**
     * 单例
     *
     * @param context
     * @return
     */
    public static SystemConfigDb getSystemConfigDb(Context context) {
        // Locking on the class keeps two threads from each creating an instance; the context
        // passed on the first call is the one kept.
        synchronized (SystemConfigDb.class) {
            if (null == systemConfigDb) {
                systemConfigDb = new SystemConfigDb(context);
            }
        }
        return systemConfigDb;
    }


    /**
     * 批量插入系统配置信息
     *
     * @param dictionaryModelList
     * @return
     */
    public boolean inertOrUpdateSystemConfigListBatch(List<DictionaryModel> dictionaryModelList) {
        synchronized (obj) {
            boolean rs = false;
            try {
                String createtime = getTime();
                // A null or empty list, or an empty timestamp, skips the write and leaves the
                // result false.
                if (!TextUtils.isEmpty(createtime) && dictionaryModelList != null && dictionaryModelList.size() > 0) {
                    // insert or replace deletes any existing row that conflicts on a unique or
                    // primary key and inserts the new one, so re-sending an entry updates it;
                    // every row in one batch gets the same createtime.
                    String sql = " insert or replace into wm_dictionary( dic_id, parent_id, dic_code," +
                            "dic_name, dic_value,default_value,order_no, createtime ) values(?,?,?,?,?,?,?,?) ";
                    SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                    SQLiteStatement statement = null;
                    try {
                        //开启事务
                        db.beginTransaction();
                        for (DictionaryModel model : dictionaryModelList) {
                            //编译SQL语句
                            statement = db.compileStatement(sql);
                            //绑定参数
                            statement.bindString(1, model.getDicId());
                            // bindString rejects null, so the optional text fields fall back to an
                            // empty string; dicId and dicCode are bound as given, so a null there
                            // throws, is logged, and the whole batch rolls back.
                            statement.bindString(2, model.getParentId() == null ? "" : model.getParentId());
                            statement.bindString(3, model.getDicCode());
                            statement.bindString(4, model.getDicName() == null ? "" : model.getDicName());
                            statement.bindString(5, model.getDicValue() == null ? "" : model.getDicValue());
                            statement.bindString(6, model.getDefaultValue() == null ? "" : model.getDefaultValue());
                            statement.bindLong(7, model.getOrderNo());
                            statement.bindString(8, createtime);
                            //执行insert语句
                            statement.executeInsert();
                        }
                        //设置事务执行成功
                        db.setTransactionSuccessful();
                        // The result becomes true only after every row has executed and the
                        // transaction was marked successful; endTransaction in the finally block
                        // then commits, and otherwise it rolls back every row of the batch.
                        rs = true;
                    } catch (SQLException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception e) {
                            }
                        }
                        //关闭事务
                        db.endTransaction();
                    }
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
    }


    /**
     * 查询数据字典根据上级字典
     *
     * @param dicCode
     * @return
     */
    public List<DictionaryModel> selectDictionaryByParentDicCode(String dicCode) {
        synchronized (obj) {
            Cursor cursor = null;
            List<DictionaryModel> dictionaryModelList = new ArrayList<DictionaryModel>();
            try {
                // Self-join: A is the row whose dic_code matches the argument and B are the rows
                // whose parent_id equals A's dic_id, so only direct children are returned, sorted
                // by order_no.
                String sql = " select B.dic_code,  B.dic_name,B.dic_value,B.default_value,B.order_no from " +
                        "wm_dictionary A, wm_dictionary B where B.parent_id = A.dic_id and A.dic_code = ? " +
                        "order by A.dic_code,B.order_no ";
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery(sql, new String[]{dicCode});
                while (cursor.moveToNext()) {
                    // The returned models carry code, name, value, default value and order only;
                    // dicId and parentId are not read.
                    DictionaryModel dictionaryModel = new DictionaryModel();
                    dictionaryModel.setDicCode(cursor.getString(cursor.getColumnIndex("dic_code")));
                    dictionaryModel.setDicName(cursor.getString(cursor.getColumnIndex("dic_name")));
                    dictionaryModel.setDicValue(cursor.getString(cursor.getColumnIndex("dic_value")));
                    dictionaryModel.setDefaultValue(cursor.getString(cursor.getColumnIndex("default_value")));
                    dictionaryModel.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
                    dictionaryModelList.add(dictionaryModel);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                DatabaseManager.getInstance(context).closeDatabase();
            }
            // Returns an empty list, never null, when nothing matches or the query fails.
            return dictionaryModelList;
        }
    }

    /**
     * 查询数据字典
     * @param dicCode
     * @return
     */
    public DictionaryModel selectDictionaryByDicCode(String dicCode) {
        synchronized (obj) {
            Cursor cursor = null;
            DictionaryModel dictionaryModel = null;
            try {
                String sql = " select B.dic_code,  B.dic_name,B.dic_value,B.default_value,B.order_no from " +
                        " wm_dictionary B where B.dic_code = ?  ";
                cursor = DatabaseManager.getInstance(context).openDatabase().
                        rawQuery(sql, new String[]{dicCode});
                // If several rows share the code, each pass replaces the model, so the last row
                // read is returned; null is returned when none match or the query fails.
                while (cursor.moveToNext()) {
                    dictionaryModel=new DictionaryModel();
                    dictionaryModel.setDicCode(cursor.getString(cursor.getColumnIndex("dic_code")));
                    dictionaryModel.setDicName(cursor.getString(cursor.getColumnIndex("dic_name")));
                    dictionaryModel.setDicValue(cursor.getString(cursor.getColumnIndex("dic_value")));
                    dictionaryModel.setDefaultValue(cursor.getString(cursor.getColumnIndex("default_value")));
                    dictionaryModel.setOrderNo(cursor.getInt(cursor.getColumnIndex("order_no")));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                DatabaseManager.getInstance(context).closeDatabase();
            }
            return dictionaryModel;
        }


    }


    /**
     * Produces the fixed-width yyyyMMddHHmmss stamp written to createtime.
     */
    private String getTime() {
        Date date = new Date();
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
        return rs;
    }
}
