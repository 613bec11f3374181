/*
 * Wraps one shared SQLite database behind a lazily created singleton and counts holders, so the
 * first openDatabase call opens the handle and the closeDatabase call that brings the count back
 * to zero closes it. The data methods take mDbLock, open the database, do their work and release
 * it in a finally block, logging exceptions instead of throwing them. The batch methods compile
 * one statement, bind each Object[] row by position inside a single transaction, and commit only
 * if no row returns a negative result and nothing throws. Queries break the open/close pairing: a
 * returned Cursor keeps the database open until the caller closes it and calls closeDatabase.
 */
package cn.renleno.www.player.services.db.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.renleno.www.player.global.DataProvider;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享数据库的访问入口，通过引用计数管理数据库的打开和关闭。
 */
public class DatabaseManager {

    /**
     * Process-wide singleton, created on the first getInstance call.
     */
    private static DatabaseManager instance;
    /**
     * Static, so one helper serves the manager; whichever getInstance overload runs first decides
     * which context builds it.
     */
    private static DBOpenHelper mDatabaseHelper;
    /**
     * Shared handle returned to every holder; it is fetched again from the helper each time the
     * count goes from zero to one.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase call.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Synchronized on the class, so concurrent first calls create only one manager and one helper;
     * the helper is built from DataProvider's application context unless getInstance(Context) made
     * it first.
     */
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DBOpenHelper(DataProvider.getInstance().getAppContext());
        }
        return instance;
    }

    /**
     * Same as getInstance(), for callers that hold a Context: the helper is made with its
     * application context when it does not exist yet.
     */
    public synchronized static DatabaseManager getInstance(Context context) {
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DBOpenHelper(context.getApplicationContext());
        }
        return getInstance();
    }

    /**
     * Synchronized on the manager so the increment and the open happen together; each call must be
     * paired with one closeDatabase, e.g. two opens then one close leave the count at 1 and the
     * database open.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {///if标记是一个优化，因为考虑一种情况，即之前已经有数据库打开，那么counter必风大于1
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The database closes only when the last holder releases it. A call when nothing is open
     * leaves the count at zero, so the next open reopens the database.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.get() > 0 && mOpenCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    /**
     * Serializes the read and write methods below; they take this lock before openDatabase and
     * closeDatabase take the manager's monitor.
     */
    private final Object mDbLock = new Object();

    /**
     * The row id returned by insert is discarded, and exceptions, including a failed open, are
     * only logged; the finally still releases the hold taken by openDatabase.
     */
    public void insertData(String tableName, ContentValues values) {
        synchronized (mDbLock) {
            try {
                SQLiteDatabase mDb = openDatabase();
                mDb.insert(tableName, null, values);
            } catch (Exception e) {
                Log.e(TAG, "insertData " + e);
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * @param tableName  表名
     * @param columnName 以逗号分隔的列名
     * @param bindArgs   每行的绑定参数，其中Object[]元素为String、Integer、Long等
     */
    public void batchInsertTable(String tableName, String columnName, List<Object[]> bindArgs) {
        synchronized (mDbLock) {
            SQLiteDatabase db = openDatabase();
            try {
                // E.g. table t, columnName "id,name" and rows of length 2 build INSERT INTO
                // t(id,name) VALUES(?,?).
                StringBuilder sbInsertSql = new StringBuilder("INSERT INTO " + tableName + "(" + columnName + ") VALUES(");
                int valueNum = 0;
                if (bindArgs.size() != 0) {
                    // The first row's length sets the placeholder count, so every row should have
                    // that many values, in the order of columnName.
                    valueNum = bindArgs.get(0).length;
                    if (valueNum == 0) {
                        return;
                    }

                    for (int i = 0; i < valueNum; i++) {
                        if (i == valueNum - 1)
                            sbInsertSql.append("?)");
                        else
                            sbInsertSql.append("?,");
                    }
                }
                int recordNum = bindArgs.size();
                // Compiled once and reused for every row.
                SQLiteStatement insertSqContent = db.compileStatement(sbInsertSql.toString());
                // All rows share one transaction: nothing is kept unless setTransactionSuccessful
                // is reached.
                db.beginTransaction();
                for (int i = 0; i < recordNum; ++i) {
                    Object[] values = bindArgs.get(i);
                    // Clearing resets every position to NULL, so a null or a value of another
                    // type, such as Double, is inserted as NULL instead of keeping the previous
                    // row's value.
                    insertSqContent.clearBindings();
                    for (int j = 0; j < values.length; ++j) {
                        Object value = values[j];
                        if (value instanceof String) {
                            insertSqContent.bindString(j + 1, (String) value);
                        } else if (value instanceof Integer) {
                            insertSqContent.bindLong(j + 1, (Integer) value);
                        } else if (value instanceof Long) {
                            insertSqContent.bindLong(j + 1, (Long) value);
                        }
                    }

                    // executeInsert gives -1 when the row is not inserted; returning here skips
                    // setTransactionSuccessful, so endTransaction in the finally rolls back the
                    // whole batch.
                    long index = insertSqContent.executeInsert();
                    if (index < 0) {
                        return;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "batchInsertTable Exception " + e);
            } finally {
                if (db != null) {
                    try {
                        // Commits if setTransactionSuccessful ran and rolls back otherwise, then
                        // releases the hold taken at the top of the method.
                        db.endTransaction();
                        closeDatabase();
                    } catch (Exception e) {
                    }
                }

            }
        }
    }

    public void deleteData(String tablename, String where, String[] whereargs) {
        synchronized (mDbLock) {
            try {
                openDatabase().delete(tablename, where, whereargs);
            } catch (Exception e) {
                Log.e(TAG, "deleteData " + e);
            } finally {
                closeDatabase();
            }
        }
    }

    public void deleteData(String tablename, String key, String where) {
        synchronized (mDbLock) {
            // E.g. key "id" and where "5" become the selection id=? with the single argument "5";
            // mDbLock is reentrant, so the nested call does not block.
            deleteData(tablename, key + "=?", new String[]{where});
        }
    }

    /**
     * @param tableName 表名
     * @param wheres    紧跟在表名之后的条件子句
     * @param bindArgs  每行的绑定参数，其中Object[]元素为String、Integer、Long等
     * @param otherSql  追加在条件子句之后
     */
    public void batchDeleteTable(String tableName, String wheres, List<Object[]> bindArgs, String otherSql) {
        synchronized (mDbLock) {
            SQLiteDatabase db = openDatabase();
            try {
                // wheres follows the table name directly, so it must carry its own WHERE keyword;
                // e.g. wheres "WHERE id=?" with otherSql "" gives DELETE FROM t WHERE id=? with
                // one value bound per row.
                String deletSql = "DELETE FROM " + tableName + " " + wheres + " " + otherSql;
                SQLiteStatement deletSqContent = db.compileStatement(deletSql);
                db.beginTransaction();

                int recordNum = bindArgs.size();
                for (int i = 0; i < recordNum; ++i) {
                    Object[] values = bindArgs.get(i);
                    // Bindings are not cleared between rows here, so a position whose value is
                    // null or of another type keeps the value bound for the previous row.
                    for (int j = 0; j < values.length; ++j) {
                        Object value = values[j];
                        if (value instanceof String) {
                            deletSqContent.bindString(j + 1, (String) value);
                        } else if (value instanceof Integer) {
                            deletSqContent.bindLong(j + 1, (Integer) value);
                        } else if (value instanceof Long) {
                            deletSqContent.bindLong(j + 1, (Long) value);
                        }
                    }

                    // The result is the number of rows deleted; a row that matches nothing returns
                    // 0 and the batch continues.
                    long index = deletSqContent.executeUpdateDelete();
                    if (index < 0) {
                        return;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "batchDeleteTable " + e);
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        closeDatabase();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void updateData(String tablename, ContentValues values, String where, String[] whereValue) {
        synchronized (mDbLock) {
            try {
                openDatabase().update(tablename, values, where, whereValue);
            } catch (Exception e) {
                Log.e(TAG, "updateData " + e);
            } finally {
                closeDatabase();
            }
        }
    }

    public void updateData(String tablename, ContentValues values, String key, String where) {
        synchronized (mDbLock) {
            updateData(tablename, values, key + "=?", new String[]{where});
        }
    }

    public void batchUpdateTable(String tableName, String sets, String wheres, List<Object[]> bindArgs) {
        synchronized (mDbLock) {
            SQLiteDatabase db = openDatabase();
            try {
                // Placeholders in sets are numbered before those in wheres, so each row lists its
                // SET values first: sets "name=?", wheres "id=?" and row {"a", 5} set name to a
                // where id is 5.
                String deletSql = "UPDATE " + tableName + " SET " + sets + " WHERE " + wheres;
                SQLiteStatement deletSqContent = db.compileStatement(deletSql);
                db.beginTransaction();

                int recordNum = bindArgs.size();
                for (int i = 0; i < recordNum; ++i) {
                    Object[] values = bindArgs.get(i);
                    for (int j = 0; j < values.length; ++j) {
                        Object value = values[j];
                        if (value instanceof String) {
                            deletSqContent.bindString(j + 1, (String) value);
                        } else if (value instanceof Integer) {
                            deletSqContent.bindLong(j + 1, (Integer) value);
                        } else if (value instanceof Long) {
                            deletSqContent.bindLong(j + 1, (Long) value);
                        } else if (value instanceof Double) {
                            deletSqContent.bindDouble(j + 1, (Double) value);
                        }
                    }

                    long index = deletSqContent.executeUpdateDelete();
                    if (index < 0) {
                        return;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "batchUpdateTable " + e);
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        closeDatabase();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public Cursor queryData(String tablename) {
        // Selects every column of every row, with no grouping, order or limit.
        return queryData(tablename, null, null, null, null, null, null, null);
    }

    public Cursor queryDataWithSimpleArg(String tablename, String[] colums,
                                         String key, String where, String groupBy, String having, String orderBy, String limit) {
        // Expresses only one equality condition, key = where, bound as a string argument.
        return queryData(tablename, colums,
                key + "=?", new String[]{where}, groupBy, having, orderBy, limit);
    }

    /**
     * 查询成功时数据库保持打开，调用者关闭游标后需调用closeDatabase()。
     */
    public Cursor queryData(String tablename, String[] colums, String where,
                            String[] whereargs, String groupBy, String having,
                            String orderBy, String limit) {
        Cursor cursor;
        synchronized (mDbLock) {
            try {
                // On success the hold taken here is not released; the caller's closeDatabase after
                // closing the cursor balances it.
                SQLiteDatabase mDb = openDatabase();
                cursor = mDb.query(tablename, colums, where, whereargs, groupBy, having, orderBy, limit);
            } catch (Exception e) {
                Log.e(TAG, "queryData " + e);
                // No cursor reaches the caller on failure, so the hold is released here instead.
                closeDatabase();// 异常
                return null;
            }
        }
        return cursor;
    }

    public void deleteTable(String TABLE_NAME) {
        synchronized (mDbLock) {
            try {
                // With "if exists", dropping a missing table does nothing instead of failing.
                String drop = "drop table if exists " + TABLE_NAME;
                SQLiteDatabase db = openDatabase();
                db.execSQL(drop);
            } catch (Exception e) {
                Log.e(TAG, "deleteTable " + e);
            } finally {
                closeDatabase();
            }
        }
    }

    public void clearTable(String TABLE_NAME) {
        synchronized (mDbLock) {
            // Removes every row but keeps the table and its schema.
            String drop = "delete from " + TABLE_NAME;
            try {
                SQLiteDatabase db = openDatabase();
                db.execSQL(drop);
            } catch (Exception e) {
                Log.e(TAG, "clearTable " + e);
            } finally {
                closeDatabase();
            }
        }
    }

    public int getRowSize(String table) {
        synchronized (mDbLock) {
            // Counts by querying every column of every row and asking the cursor for its count.
            Cursor cursor = queryData(table, null, null, null, null, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            // Closes the cursor and then releases the hold that queryData left open; a null cursor
            // means queryData already released it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                getInstance().closeDatabase();
            }

            return count;
        }
    }

    /**
     * Same as the counter above but counts only matching rows, e.g. selections "id>?" with {"10"}.
     */
    public int getRowSize(String table, String selections, String[] selectionArgs) {
        synchronized (mDbLock) {
            Cursor cursor = queryData(table, null, selections, selectionArgs, null, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                getInstance().closeDatabase();
            }

            return count;
        }
    }

    public boolean isExistTable(String tableName) {
        // A null name returns false without opening the database.
        if (tableName == null) {
            return false;
        }
        synchronized (mDbLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                // Any table that can be queried counts as existing; a query error, such as a
                // missing table, is logged and reported as false.
                cursor = db.query(tableName, null, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e(TAG, "isExistTable " + e);
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The finally runs on both the true and false paths, so the hold from openDatabase
                // is released either way.
                closeDatabase();
            }
            return true;
        }
    }

}
