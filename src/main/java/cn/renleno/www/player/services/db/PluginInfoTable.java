/*
 * Stores one row per plugin package (name, package name, version name and version code) and reads
 * a row back by package name. Both data methods lock the same private monitor and open the
 * database through DatabaseManager. Each calls closeDatabase in a finally block, so every open is
 * paired with a close even when the work fails. Errors are logged rather than thrown, so callers
 * see false or null instead of an exception.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.web.model.ApkInfoModel;

public class PluginInfoTable extends BaseTable {

	public final static String pluginInfo_name = "plugin_info";

	public final static String pluginInfo_create = "CREATE TABLE IF NOT EXISTS plugin_info"
			+ " (package_name varchar(255) primary key, name varchar(100), version_name varchar(100),  version_code integer )";
	/**
	 * The condition package_name != package_name is never true, so this query yields the column
	 * set with no rows.
	 */
	public final static String pluginInfo_selectallfields = "select name, package_name, version_name,version_code from plugin_info where package_name != package_name";
	public final static String pluginInfo_drop = "DROP TABLE IF EXISTS plugin_info";
	
	/**
	 * Lock held by both insertPluginInfo and selectPluginInfoByPackageName, so on one instance a
	 * read cannot run between another thread's delete and insert.
	 */
	private Object obj = new Object();

	@Override
	public String getTableName() {
		return pluginInfo_name;
	}

	@Override
	public String getTableCreateSql() {
		return pluginInfo_create;
	}

	@Override
	public String getTableDropSql() {
		return pluginInfo_drop;
	}

	@Override
	public String getSelectAllFields() {
		return pluginInfo_selectallfields;
	}

	@Override
	public void init(){
		;
	}
	
	public static PluginInfoTable getInstance(Context context){
		// The context argument is not used; the result is the instance BaseTable.getInstance
		// returns for this class's name, cast to this type.
		return (PluginInfoTable) BaseTable.getInstance(PluginInfoTable.class.getName());
	}

	/**
	 * Acts as an upsert keyed by package name: any existing row for the package is deleted, then
	 * the new one is inserted. It returns true only once the transaction is marked successful. A
	 * null model skips the work and returns false.
	 */
	public boolean insertPluginInfo(ApkInfoModel model) {
		synchronized (obj) {
			boolean rs = false;
			try {
				SQLiteDatabase database = DatabaseManager.getInstance()
						.openDatabase();
				if (model != null) {
					String sql_del = " delete from plugin_info where package_name=?";
					String sql = " insert into plugin_info( name, package_name,version_name, version_code ) values(?,?,?,?) ";

					SQLiteStatement statement = null;
					try {
						// The delete and the insert share one transaction, so if the insert fails
						// the delete is undone and the old row for the package stays.
						database.beginTransaction();
						statement = database.compileStatement(sql_del);
						statement.bindString(1, model.getPackageName());
						statement.executeUpdateDelete();
						
						statement = database.compileStatement(sql);
						// Null text fields are stored as empty strings rather than SQL NULL.
						statement.bindString(1,model.getName() == null ? "" : model.getName());
						statement.bindString(2,model.getPackageName() == null ? "" : model.getPackageName());
						statement.bindString(3,model.getVersionName() == null ? "" : model.getVersionName());
						statement.bindLong(4,(model.getVersionCode()));
						statement.executeInsert();
						
						database.setTransactionSuccessful();
						rs = true;
					} catch (SQLException ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					} catch (Exception ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					} finally {
						if (statement != null) {
							try {
								statement.close();
							} catch (Exception ex) {
								;
							}
						}
						// Ending the transaction without setTransactionSuccessful, which is what
						// happens after any exception above, discards both the delete and the
						// insert.
						database.endTransaction();
					}
				}
			} catch (SQLException ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			return rs;
		}
	}

	public ApkInfoModel selectPluginInfoByPackageName(String packageName) {
		synchronized (obj) {
			ApkInfoModel model = null;
			Cursor cursor = null;

			try {
				// Lowering both the column and the argument makes the match case-insensitive, so
				// "Com.Example.App" finds a row stored as "com.example.app". A null packageName
				// throws on toLowerCase; that is caught and logged, and the method returns null.
				cursor = DatabaseManager.getInstance().openDatabase()
						.rawQuery("select  name, package_name,version_name, version_code from plugin_info where LOWER(package_name) = ?",
										new String[] { packageName
														.toLowerCase() });

				while (cursor.moveToNext()) {
					model = new ApkInfoModel();
					model.setName(cursor.getString(cursor.getColumnIndex("name")));
					model.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
					model.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
					model.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
					
					// Only the first matching row is read; the result stays null when no row
					// matches.
					break;
				}
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			}
			return model;
		}
	}

}
