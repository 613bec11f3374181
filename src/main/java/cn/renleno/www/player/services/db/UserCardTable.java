/*
 * Stores user card records in a local SQLite table and looks one up by card number. Every public
 * operation opens the shared database through DatabaseManager, works on it, and calls
 * closeDatabase in a finally block, while the private lock object makes calls on the same instance
 * run one at a time. The list insert replaces the whole table, the single insert replaces one row
 * by id, and the lookup turns a matching row back into a UserCard. Failures are logged, not
 * thrown, so callers see them only as a false or null result.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.renleno.www.models.hospital.avc.card.UserCard;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;

import java.util.List;

public class UserCardTable extends BaseTable {
    public static final String userCard_name = "wm_user_card";
    /**
     * The where clause id != id is never true, not even for a null id, so a query built from this
     * string returns the column list but no rows.
     */
    public static final String userCard_selectallfields =
            "select " +
                    "id, " +
                    "card_no, " +
                    "user_id," +
                    "user_name," +
                    "state, " +
                    "term_of_validity, " +
                    "is_temp " +
                    "from " + userCard_name +
                    " where id != id";
    /**
     * Every column is text and id is the primary key, so inserting a second row with an existing
     * id fails; insertCardInfo deletes that id first for this reason.
     */
    public static final String userCard_create =
            "CREATE TABLE IF NOT EXISTS " + userCard_name +
                    " (" +
                    "id varchar(255) primary key, " +
                    "card_no varchar(200), " +
                    "user_id varchar(50), " +
                    "user_name varchar(50), " +
                    " state varchar(1)," +
                    "term_of_validity varchar(100), " +
                    "is_temp varchar(1)" +
                    ")";
    public static final String userCard_drop =
            "DROP TABLE IF EXISTS " + userCard_name;

    @Override
    public String getTableName() {
        return userCard_name;
    }

    @Override
    public String getTableCreateSql() {
        return userCard_create;
    }

    @Override
    public String getTableDropSql() {
        return userCard_drop;
    }

    @Override
    public String getSelectAllFields() {
        return userCard_selectallfields;
    }

    /**
     * Shared by all three data methods so that a bulk replace, a single replace and a lookup on
     * this instance never interleave.
     */
    private Object lock = new Object();

    /**
     * The table needs no startup work, so this hook is empty.
     */
    @Override
    public void init() {

    }

    /**
     * The instance is looked up in BaseTable under this class's fully qualified name and cast to
     * this type.
     */
    public static UserCardTable getInstance(Context context) {
        return (UserCardTable) BaseTable.getInstance(UserCardTable.class.getName());
    }

    /**
     * Replaces the whole table with the given list: one delete of all rows, then one insert per
     * card, all in one transaction, so a failure anywhere leaves the old rows in place and returns
     * false. For example, a list of three cards gives one delete, three inserts and true.
     */
    public boolean inertCardInfoList(List<UserCard> userCardList) {
        synchronized (lock) {
            boolean rs = false;
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                // A null or empty list skips all SQL, so the table keeps its rows and the method
                // returns false.
                if (userCardList != null && userCardList.size() > 0) {
                    String sql_del = " delete from " + userCard_name + " ";
                    String sql = " insert into " + userCard_name + "( id, card_no, user_id,user_name, " +
                            "state,term_of_validity,is_temp ) values(?,?,?,?,?,?,?) ";
                    SQLiteStatement statement = null;
                    try {
                        db.beginTransaction();
                        // Runs inside the transaction, so the old rows are only gone if every
                        // insert below also succeeds.
                        statement = db.compileStatement(sql_del);
                        statement.executeUpdateDelete();
                        for (UserCard userCard : userCardList) {
                            statement = db.compileStatement(sql);
                            // bindString rejects null, so each missing field is stored as an empty
                            // string instead.
                            statement.bindString(1, (userCard.getId() == null ? "" : userCard.getId()));
                            statement.bindString(2, (userCard.getCardNo() == null ? "" : userCard.getCardNo()));
                            statement.bindString(3, (userCard.getUserId() == null ? "" : userCard.getUserId()));
                            statement.bindString(4, (userCard.getUserName() == null ? "" : userCard.getUserName()));
                            statement.bindString(5, (userCard.getState() == null ? "" : userCard.getState()));
                            statement.bindString(6, (userCard.getTermOfValidity() == null ? "" : userCard.getTermOfValidity()));
                            statement.bindString(7, (userCard.getIsTemp() == null ? "" : userCard.getIsTemp()));
                            statement.executeInsert();
                        }
                        // Reached only after every insert returned; any exception jumps past it,
                        // and endTransaction then rolls back the delete as well.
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
                        // Commits if setTransactionSuccessful was called, otherwise rolls back; it
                        // runs in finally so the transaction is never left open.
                        db.endTransaction();
                    }
                }
            } catch (SQLException e) {
                PlayerLogWriter.getLogWriter().log(e);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                // Pairs with the openDatabase call above and runs whether the work succeeded,
                // failed or was skipped.
                DatabaseManager.getInstance().closeDatabase();
            }
            return rs;
        }
    }

    /**
     * 单条插入
     */
    public boolean insertCardInfo(UserCard userCard) {
        synchronized (lock) {
            boolean rs = false;
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                if (userCard != null) {
                    String sql_del = " delete from " + userCard_name + " where id=?";
                    String sql = " insert into " + userCard_name + "( id, card_no, user_id,user_name, " +
                            "state,term_of_validity,is_temp ) values(?,?,?,?,?,?,?) ";
                    SQLiteStatement statement = null;
                    try {
                        db.beginTransaction();
                        statement = db.compileStatement(sql_del);
                        // The id is bound without a null check; bindString throws on null, the
                        // catch below logs it, and the method returns false without writing.
                        statement.bindString(1,userCard.getId());
                        statement.executeUpdateDelete();
                        statement = db.compileStatement(sql);
                        statement.bindString(1, (userCard.getId() == null ? "" : userCard.getId()));
                        statement.bindString(2, (userCard.getCardNo() == null ? "" : userCard.getCardNo()));
                        statement.bindString(3, (userCard.getUserId() == null ? "" : userCard.getUserId()));
                        statement.bindString(4, (userCard.getUserName() == null ? "" : userCard.getUserName()));
                        statement.bindString(5, (userCard.getState() == null ? "" : userCard.getState()));
                        statement.bindString(6, (userCard.getTermOfValidity() == null ? "" : userCard.getTermOfValidity()));
                        statement.bindString(7, (userCard.getIsTemp() == null ? "" : userCard.getIsTemp()));
                        statement.executeInsert();

                        // If the insert throws, this is skipped and endTransaction restores the
                        // deleted row.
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
                DatabaseManager.getInstance().closeDatabase();
            }
            return rs;
        }
    }

    /**
     * 获取卡匹配信息
     */
    public UserCard selectCardInfoByCardNo(String cardNo) {
        synchronized (lock) {
            UserCard rs = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                String sql = "select id, card_no, user_id,user_name, " +
                        "state,term_of_validity,is_temp from "
                        + userCard_name + " where card_no = ?";
                cursor = db.rawQuery(sql, new String[]{cardNo});
                // A new UserCard is built for each row, so when several rows share a card number
                // the last row read is the one returned.
                while (cursor.moveToNext()) {
                    rs = new UserCard();
                    rs.setId(cursor.getString(cursor.getColumnIndex("id")));
                    rs.setCardNo(cursor.getString(cursor.getColumnIndex("card_no")));
                    rs.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    rs.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                    rs.setState(cursor.getString(cursor.getColumnIndex("state")));
                    rs.setTermOfValidity(cursor.getString(cursor.getColumnIndex("term_of_validity")));
                    rs.setIsTemp(cursor.getString(cursor.getColumnIndex("is_temp")));

                }

            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            } finally {
                if (cursor != null) cursor.close();
                DatabaseManager.getInstance().closeDatabase();
            }
            return rs;
        }
    }

}
