/*
 * Wraps an Android SQLiteOpenHelper with table-agnostic helpers that insert, delete, update,
 * query, count, clear and drop rows, with the caller passing table names and SQL fragments as
 * strings. Every method that reaches the database does so while holding mDbLock, so calls on one
 * instance run one at a time. Single-row methods delegate to the framework's insert, delete,
 * update and query. The batch methods compile one statement, bind each list entry to it inside a
 * transaction, and close the database afterwards. Most failures are logged rather than thrown, and
 * schema creation is left to subclasses.
 */
package cn.renleno.www.playercomponents.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = BaseSQLiteOpenHelper.class.getSimpleName();
    /**
     * Monitor shared by all database methods of this instance. The overloads that rebuild their
     * arguments hold it and then call a method that takes it again, which Java's reentrant
     * monitors allow without deadlock.
     */
    private final Object mDbLock = new Object();

    public BaseSQLiteOpenHelper(@Nullable Context context, @Nullable String name,
                                @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Left empty so a subclass defines the schema; SQLiteOpenHelper calls this once, when the
     * database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty here, so no migration runs when the version passed to the constructor is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one row whose column values come from cv. The row id returned by insert is not
     * passed on, and any exception is only logged.
     */
    public void insertData(final String tableName, final ContentValues cv) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            // With no database object, the method returns without writing anything or reporting an
            // error.
            if (null == db)
                return;
            try {
                db.insert(tableName, null, cv);
            } catch (Exception e) {
                Log.e(TAG, "insertData " + e);
            }
        }
    }

    /**
     * 批量添加
     *
     * @param tableName table name
     * @param wheres    The column names, separated by commas.
     * @param list      data
     */
    public void batchInsertTable(final String tableName, final String wheres,
                                 final List<Object[]> list) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();

            try {
                // Writes one ? per value of the first row, so every row must supply that many
                // values, in the column order of wheres. For example, wheres "uuid,title" and
                // first row {"u1", "t"} give INSERT INTO tbl(uuid,title) VALUES(?,?).
                StringBuilder tmpSql = new StringBuilder("INSERT INTO " + tableName + "(" + wheres + ") VALUES(");
                if (0 != list.size()) {
                    Object[] o = list.get(0);
                    final int size = o.length;
                    // A first row with no values leaves nothing to bind, so the method returns
                    // without inserting; the finally block below still runs.
                    if (0 == size) {
                        return;
                    }
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) {
                            tmpSql.append("?)");
                        } else {
                            tmpSql.append("?,");
                        }
                    }
                }
                final int listSize = list.size();
                String sql = tmpSql.toString();
                // The statement is compiled once and reused for every row; only its bindings
                // change between rows.
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < listSize; i++) {
                    Object[] values = list.get(i);
                    // Without this reset, a slot skipped by the type checks below would keep the
                    // value bound for the previous row.
                    stat.clearBindings();
                    // String, Integer, Long, Float and Double are bound; anything else stays NULL.
                    // Indexes are 1-based, hence j + 1.
                    for (int j = 0; j < values.length; j++) {
                        Object val = values[j];
                        if (val instanceof String) {
                            stat.bindString(j + 1, (String) val);
                        } else if (val instanceof Integer) {
                            stat.bindLong(j + 1, (int) val);
                        } else if (val instanceof Long) {
                            stat.bindLong(j + 1, (long) val);
                        } else if (val instanceof Double || val instanceof Float) {
                            stat.bindDouble(j + 1, ((Number) val).doubleValue());
                        }
                    }
                    // executeInsert returns the new row id, or -1 when the row was not inserted.
                    long resultVal = stat.executeInsert();
                    // a failed row aborts the whole transaction
                    if (resultVal < 0) {
                        return;
                    }
                }
                // Reached only after every row was inserted. endTransaction in the finally block
                // commits only when this flag is set, so the early return and any caught exception
                // roll the whole batch back.
                db.setTransactionSuccessful(); // 成功标识。
            } catch (Exception e) {
                Log.e(TAG, "batchInsertTable Exception " + e);
            } finally {
                // Runs on every exit, including the early returns. It ends the transaction and
                // closes the database, so the next call reopens it through getReadableDatabase;
                // errors raised here are ignored.
                if (null != db) {
                    try {
                        db.endTransaction(); // 结束事务
                        db.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * delete
     *
     * @param tableName table name
     * @param where     where
     * @param values    values
     */
    public void deleteData(final String tableName, final String where,
                           final String[] values) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            if (null == db)
                return;
            try {
                // where is a full condition whose ? marks are filled from values in order, e.g.
                // "uuid=? AND title=?" with {"u1", "t"}; a null where deletes every row of the
                // table.
                db.delete(tableName, where, values);
            } catch (Exception e) {
                Log.e(TAG, "deleteData " + e);
            }
        }
    }

    /**
     * 删除
     *
     * @param tableName table name
     * @param where     one simple arg for where
     * @param arg       value for arg
     */
    public void deleteData(final String tableName, final String where,
                           final String arg) {
        synchronized (mDbLock) {
            // where must be a single column name. For example, where "uuid" and arg "u1" become
            // the condition "uuid=?" with {"u1"}, deleting the rows whose uuid is u1.
            String newWhere = where + "=?";
            String[] newValus = new String[1];
            newValus[0] = arg;
            deleteData(tableName, newWhere, newValus);
        }
    }

    /**
     * 批量删除
     *
     * @param tableName             表名
     * @param wheres                The WHERE clause, with ? placeholders.
     * @param listOfValuesOfWheres  wheres对应的值
     * @param otherSubSqlAfterWhere otherSubSqlAfterWhere
     */
    public void batchDeleteTable(final String tableName, final String wheres,
                                 final List<Object[]> listOfValuesOfWheres, final String otherSubSqlAfterWhere) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // Only spaces are added between the parts, so wheres must carry its own WHERE
                // keyword. For example, table "t", wheres "WHERE uuid=?" and an empty
                // otherSubSqlAfterWhere give "DELETE FROM t WHERE uuid=? ".
                String tmpSql = "DELETE FROM " + tableName + " " + wheres + " " + otherSubSqlAfterWhere;
                String sql = tmpSql;
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                final int listSize = listOfValuesOfWheres.size();
                // Each list entry runs the same delete once, with its values bound to placeholders
                // 1, 2, … in order. String values bind as text, Integer and Long as integers.
                for (int i = 0; i < listSize; i++) {
                    Object[] values = listOfValuesOfWheres.get(i);
                    for (int j = 0; j < values.length; j++) {
                        Object val = values[j];
                        if (val instanceof String) {
                            stat.bindString(j + 1, (String) val);
                        } else if (val instanceof Integer) {
                            stat.bindLong(j + 1, (int) val);
                        } else if (val instanceof Long) {
                            stat.bindLong(j + 1, (long) val);
                        }
                    }
                    // executeUpdateDelete returns the number of rows affected, so an entry that
                    // matches nothing gives 0 and does not stop the batch.
                    long resultVal = stat.executeUpdateDelete();
                    // a failed row aborts the whole transaction
                    if (resultVal < 0) {
                        return;
                    }
                }
                // Set only when the loop finished; the same commit-or-roll-back rule as in
                // batchInsertTable applies.
                db.setTransactionSuccessful(); // 成功标识。
            } catch (Exception e) {
                Log.e(TAG, "batchDeleteTable " + e);
            } finally {
                if (null != db) {
                    try {
                        db.endTransaction(); // 结束事务
                        db.close(); // 关闭数据库
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 更新
     *
     * @param tableName table name
     * @param values    values 更新内容
     * @param where     更新条件
     * @param value     更新条件对应值
     */
    public void updateData(final String tableName, ContentValues values,
                           final String where, final String[] value) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            if (null == db)
                return;
            try {
                // Sets the columns held in values on the rows matching where, with each ? filled
                // from value in order; a null where updates every row.
                db.update(tableName, values, where, value);
            } catch (Exception e) {
                Log.e(TAG, "updateData " + e);
            }
        }
    }

    /**
     * 更新
     *
     * @param tableName table name
     * @param values    values 更新内容
     * @param where     更新条件
     * @param value     值
     */
    public void updateData(final String tableName, ContentValues values,
                           final String where, final String value) {
        synchronized (mDbLock) {
            // Turns a column name into "column=?". For example, where "uuid" and value "u1" update
            // only the rows whose uuid is u1.
            String newWhere = where + "=?";
            String[] newValue = new String[1];
            newValue[0] = value;
            updateData(tableName, values, newWhere, newValue);
        }
    }

    /**
     * 批量更新
     *
     * @param tableName             表名
     * @param wheres                更新目标字段名
     * @param wheresPas             更新条件语句
     * @param listOfValuesOfUpdates 更新值列表
     */
    public void batchUpdateTable(final String tableName, final String wheres,
                                 final String wheresPas, final List<Object[]> listOfValuesOfUpdates) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // Builds UPDATE t SET <wheres> WHERE <wheresPas>. The SET placeholders come first,
                // so each entry lists its new values and then its condition values. For example,
                // wheres "title=?, content=?", wheresPas "uuid=?" and entry {"T", "C", "u1"} set
                // title T and content C on the row with uuid u1.
                String tmpSql = "UPDATE " + tableName + " SET " + wheres + " WHERE " + wheresPas;
                String sql = tmpSql;
                SQLiteStatement stat = db.compileStatement(sql);
                db.beginTransaction();
                final int listSize = listOfValuesOfUpdates.size();
                for (int i = 0; i < listSize; i++) {
                    Object[] values = listOfValuesOfUpdates.get(i);
                    // String values bind as text, Integer and Long as integers and Double as a
                    // real, at placeholder index j + 1.
                    for (int j = 0; j < values.length; j++) {
                        Object val = values[j];
                        if (val instanceof String) {
                            stat.bindString(j + 1, (String) val);
                        } else if (val instanceof Integer) {
                            stat.bindLong(j + 1, (int) val);
                        } else if (val instanceof Long) {
                            stat.bindLong(j + 1, (long) val);
                        } else if (val instanceof Double) {
                            stat.bindDouble(j + 1, (Double) val);
                        }
                    }
                    long resultVal = stat.executeUpdateDelete();
                    // a failed row aborts the whole transaction
                    if (resultVal < 0) {
                        return;
                    }
                }
                // Commit flag, as in batchInsertTable: it is not set when an entry fails or an
                // exception is caught, so endTransaction rolls back.
                db.setTransactionSuccessful(); // 成功标识。
            } catch (Exception e) {
                Log.e(TAG, "batchUpdateTable " + e);
            } finally {
                if (null != db) {
                    try {
                        db.endTransaction(); // 结束事务
                        db.close(); // 关闭数据库
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 获取表所有数据
     *
     * @param tableName 表名
     * @return 返回数据游标
     */
    public Cursor queryData(final String tableName) {
        // Selects all columns and rows, with no grouping, order or limit. The caller must close
        // the returned cursor, which is null if the query failed.
        return queryData(tableName, null, null, null, null, null, null, null);
    }

    /**
     * 查询数据库
     *
     * @param tableName     表名
     * @param columns       查询返回的列
     * @param selection     查询的条件, 常用where 后面跟问号
     * @param selectionArgs 条件参数
     * @param groupBy       以什么列进行分组
     * @param having        分组条件
     * @param orderBy       按某一列排序 (ASC 升序   DESC 降序), 例如：zhenema_先按什么排序 asc
     * @param limit         获取几条数据
     * @return 游标
     */
    public Cursor queryDataWithSimpleArg(final String tableName,
                                         final String[] columns,
                                         final String selection,
                                         final String selectionArgs,
                                         final String groupBy,
                                         final String having,
                                         final String orderBy,
                                         final String limit) {
        // selection is one column name turned into "column=?" and bound to the single value
        // selectionArgs; e.g. "uuid" with "u1" selects the rows whose uuid is u1.
        return queryData(tableName, columns, selection + "=?", new String[]{selectionArgs}, groupBy, having, orderBy, limit);
    }

    /**
     * Returns the cursor from SQLiteDatabase.query, or null when the database is unavailable or
     * the query throws. The lock covers only the query call; the caller reads the cursor after it
     * is released and must close it.
     */
    public Cursor queryData(final String tableName,
                            final String[] columns,
                            final String selection,
                            final String[] selectionArgs, final String groupBy,
                            final String having, final String orderBy,
                            final String limit) {
        synchronized (mDbLock) {
            Cursor cursor = null;
            SQLiteDatabase db = getReadableDatabase();
            try {
                if (null != db) {
                    cursor = db.query(tableName, columns, selection,
                            selectionArgs, groupBy, having, orderBy, limit);
                }
            } catch (Exception e) {
                Log.e(TAG, "queryData " + e);
            }
            return cursor;
        }
    }

    /**
     * Drops the table together with its data. Unlike most methods here, an exception from execSQL
     * is not caught and reaches the caller.
     */
    public void deleteTable(final String tableName) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            // IF EXISTS makes dropping a table that is not there a no-op instead of an error.
            String sql = "drop table if exists " + tableName;
            db.execSQL(sql);
        }
    }

    /**
     * 清空表
     *
     * @param tableName 表名
     */
    public void clearTable(final String tableName) {
        synchronized (mDbLock) {
            SQLiteDatabase db = getReadableDatabase();
            // Removes every row but keeps the table and its columns, unlike deleteTable.
            String sql = "delete from " + tableName;
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e(TAG, "clearTable " + e);
            }
        }
    }

    /**
     * 获取表行数
     *
     * @param tableName 表名称
     * @return 行数
     */
    public int getRowSize(String tableName){
        synchronized (mDbLock) {
            int result = 0;
            SQLiteDatabase db = getReadableDatabase();
            if (null == db)
                return result;
            // Counts rows by running a query over the whole table and reading getCount. The result
            // is 0 when there is no database or the query returned null.
            Cursor cursor = queryData(tableName, null, null, null, null, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
            // close
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * 加条件判断查询
     *
     * @param tableName 表名称
     * @param whereSql where条件sql
     * @param whereArg where条件参数
     * @return 返回
     */
    public int getRowSize(String tableName, String whereSql,
                          String[] whereArg) {
        synchronized (mDbLock) {
            int result = 0;
            SQLiteDatabase db = getReadableDatabase();
            if (null == db)
                return result;
            // Same counting as the one-argument version, restricted by whereSql with its ? marks
            // filled from whereArg, e.g. "uuid=?" with {"u1"}.
            Cursor cursor = queryData(tableName, null, whereSql, whereArg, null, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
            // close
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * 判断表是否存在
     *
     * @param tableName 表名
     * @return 是否存在
     */
    public boolean isExistTable(String tableName) {
        // A null name returns false before the lock or the database is touched.
        if (null == tableName)
            return false;
        synchronized (mDbLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                // Existence is tested by querying the table. A missing table makes the query
                // throw, which is logged and yields false; any successful query returns true, even
                // on an empty table.
                cursor = db.query(tableName, null, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToNext();
                }
                // The finally block still closes the cursor after this return.
                return true;
            } catch (Exception e) {
                Log.e(TAG, "isExistTable " + e);
            } finally {
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }
            return false;
        }
    }

    /**
     * 关闭
     */
    public void closeDb() {
        synchronized (mDbLock) {
            try {
                // Closes the database object the helper holds open; a later call reopens it
                // through getReadableDatabase.
                close();
            } catch (Exception e) {
                Log.e(TAG, "isExistTable " + e);
            }
        }
    }

}
