/*
 * Brings the stored tables in line with the descriptors in DBOpenHelper.TABLES. For each
 * descriptor it creates a missing table. If checking an existing table throws, as the column
 * select does when a column is missing, it rebuilds the table by renaming it, creating the new
 * layout and copying matching columns across. checkTableInfo and upgradeTable open the database
 * through DatabaseManager and close it in finally. Once the tables are done, expired data is
 * deleted and nursing state is cleared.
 */
package cn.renleno.www.player.services.db.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckDatabase {
	
	public CheckDatabase() {};
	

	/**
	 * Names are compared in lower case because SQLite table names ignore case; the method returns
	 * false at the first repeat.
	 */
	public boolean checkTableName() {
		List<String> usedName = new ArrayList<String>();
		
		for(String tableName: DBOpenHelper.TABLES) {
			BaseTable table = BaseTable.getInstance(tableName);
			if(usedName.contains(table.getTableName().toLowerCase())) {
				return false;
			} else {
				usedName.add(table.getTableName().toLowerCase());
			}
		}
		
		return true;
	}

	public synchronized void checkDatabaseTable(Context context) {
		try {
			// An exception from any table ends the loop, so the tables after it are neither
			// checked nor given init.
			for(String tableName: DBOpenHelper.TABLES) {
				BaseTable table = BaseTable.getInstance(tableName);
				
				if(checkTableInfo(table.getTableName(), table.getSelectAllFields(), context, table.getTableCreateSql())) {
					upgradeTable(table.getTableName(), table.getTableCreateSql(), context);
				}
				table.init();
			}
		} catch (Exception e) {
			// If logging the error itself throws, the method returns here and skips the cleanup
			// below.
			try {
				PlayerLogWriter.getLogWriter().log(e);
			} catch (Exception f) {
				PlayerLogWriter.getLogWriter().log(f);
				return;
			}
		}

		try {
			PlayerInfoDbHelper.getInstance().deleteExpireData();
			PlayerInfoDbHelper.getInstance().clearAllPlayerNursingState();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Creates the table if it is missing. Returns true when the existing table
	 * does not match the expected columns and needs an upgrade.
	 */
	public synchronized boolean checkTableInfo(String tableName, String tableAllfields, Context context, String createSql) {
		SQLiteDatabase db = null;
		boolean isChange = false;
		boolean isTableExist = false;
		Cursor cursor = null;
		
		try {
			db = DatabaseManager.getInstance().openDatabase();
			
			isTableExist = this.tableIsExist(db, tableName, context);
			// A select that names a column the table lacks throws, and the outer catch then sets
			// isChange to true.
			if(isTableExist) {
				if(db != null && db.isOpen()) {
					cursor = db.rawQuery(tableAllfields, new String[] {});
				}
			} else {  
				if(!isTableExist) {
					try {
						if(db != null && db.isOpen()) {
							db.execSQL(createSql);
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					isChange = false;
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			isChange = true;
		} finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
		return isChange;
	}

	public synchronized void upgradeTable(String tableName, String createSql, Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = DatabaseManager.getInstance().openDatabase();
		} catch (Exception e) {
		}
		
		db.beginTransaction();
		
		try {
			if(db != null && db.isOpen()) {
				db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + "_tmp_" + tableName + ";");
				db.execSQL(createSql);
				
				String newTableInfo = "";
				
				String[] newFiledNames = tableAllFieldName(db, tableName);
				String[] oldFiledNames = tableAllFieldName(db, "_tmp_" + tableName);
				
				// Copy columns present in the old table; new columns get a blank value
				for(int x = 0; x < newFiledNames.length; x++) {
					boolean isExit = false;
					for(int y = 0; y < oldFiledNames.length; y++) {
						if(oldFiledNames[y].equals(newFiledNames[x])) {
							if(x == (newFiledNames.length - 1)) {
								newTableInfo += " " + newFiledNames[x];
							} else {
								newTableInfo += " " + newFiledNames[x] + ",";
							}
							
							isExit = true;
						}
					}
					
					if(!isExit) {
						if(x == newFiledNames.length - 1) {
							newTableInfo += " \" \"";
						} else {
							newTableInfo += " \" \",";
						}
					}
				}
				
				db.execSQL("INSERT INTO " + tableName + " SELECT" + newTableInfo + " FROM " + "_tmp_" + tableName + ";");
				db.execSQL("DROP TABLE _tmp_" + tableName);
				
				// Without this mark, endTransaction rolls back the rename, create and copy, and
				// the exception from execSQL leaves the method.
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
			
			try {
				if(cursor != null) {
					cursor.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}

	}

	public synchronized String[] tableAllFieldName(SQLiteDatabase db, String tableName) {
		// WHERE 0 matches no rows, yet the cursor still reports the column names.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE 0", null);
		
		try {
			return cursor.getColumnNames();
		} finally {
			cursor.close();
		}
		
	}

	public synchronized boolean tableIsExist(SQLiteDatabase db, String tablename, Context context) {
		if (tablename == null) {
			return false;
		}
		
		Cursor cursor = null;
		
		try {
			// Counts sqlite_master entries of type table with the trimmed name, and any count
			// above zero means the table exists. On an error the cursor is closed, the database is
			// released, and false is returned.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tablename.trim() });
			
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			
			DatabaseManager.getInstance().closeDatabase();
		}
		
		return false;
	}
	
}
