/*
 * Stores one record per plugin package in plugin_info and reads it back as an ApkInfoModel.
 * Callers share one instance obtained from getPluginInfoDb. Its lock object makes insertPluginInfo
 * and selectPluginInfoByPackageName on that instance run one at a time, so a read on it never
 * interleaves with the delete-and-insert. Both methods open the database through DatabaseManager
 * and close it in a finally block.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.web.model.ApkInfoModel;

public class PluginInfoDb {
    private static PluginInfoDb db = null;
    private Object lock = new Object();
    private Context context;

    public static PluginInfoDb getPluginInfoDb(Context context) {
        // The class lock stops two threads from building two instances. The context from the first
        // call is kept, and contexts passed on later calls are ignored.
        synchronized (PluginInfoDb.class) {
            if (db == null) {
                db = new PluginInfoDb(context);
            }
        }
        return db;
    }

    private PluginInfoDb() {
    }

    private PluginInfoDb(Context context) {
        this.context = context;
    }

    /**
     * 插入一个插件信息
     *
     * @param model 插件信息
     * @return 是否插入成功 true：成功 false：失败
     */
    public boolean insertPluginInfo(ApkInfoModel model) {
        synchronized (lock) {
            boolean rs = false;
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getInstance(context).openDatabase();
                // A null model still opens and closes the database, but nothing is written and
                // false is returned.
                if (model != null) {
                    String sql_del = " delete from plugin_info where package_name=?";
                    String sql = " insert into plugin_info( name, package_name,version_name, version_code ) values(?,?,?,?) ";
                    SQLiteStatement statement = null;
                    try {
                        // The delete and the insert share one transaction, so the stored row is
                        // replaced as a unit: if either step throws, endTransaction rolls back and
                        // the old row stays.
                        db.beginTransaction();
                        statement = db.compileStatement(sql_del);
                        // bindString rejects null, so a model with no package name throws here,
                        // and the method returns false with nothing changed.
                        statement.bindString(1, model.getPackageName());
                        statement.executeUpdateDelete();
                        statement = db.compileStatement(sql);
                        // A null name or version name is stored as an empty string.
                        statement.bindString(1, model.getName() == null ? "" : model.getName());
                        statement.bindString(2, model.getPackageName() == null ? "" : model.getPackageName());
                        statement.bindString(3, model.getVersionName() == null ? "" : model.getVersionName());
                        statement.bindLong(4, model.getVersionCode());
                        statement.executeInsert();
                        // endTransaction commits only because success is marked here first; rs
                        // becomes true only after this point.
                        db.setTransactionSuccessful();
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
     * 根据插件包名查询下插件信息
     *
     * @param packageName 包名
     * @return 对应包名的插件信息
     */
    public ApkInfoModel selectPluginInfoByPackageName(String packageName) {
        synchronized (lock) {
            ApkInfoModel model = null;
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance(context)
                        .openDatabase()
                        .rawQuery(
                                "select  name, package_name,version_name, version_code from plugin_info where LOWER(package_name) = ?",
                                new String[]{packageName.toLowerCase()});
                if (cursor.moveToNext()) {
                    model = new ApkInfoModel();
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setPackageName(cursor.getString(cursor
                            .getColumnIndex("package_name")));
                    model.setVersionName(cursor.getString(cursor
                            .getColumnIndex("version_name")));
                    model.setVersionCode(cursor.getInt(cursor
                            .getColumnIndex("version_code")));
                }
            } catch (Exception ex) {
                PlayerLogWriter.getLogWriter().log(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                DatabaseManager.getInstance(context).closeDatabase();
            }
            // null when no row matched or the query failed.
            return model;
        }
    }

}
