/*
 * Stores and looks up user card records in the wm_user_card table of a SQLite database reached
 * through DatabaseManager. A single lazily created instance serves all callers, and all three
 * public methods hold the same lock object, so their database work runs one call at a time. Each
 * method opens the database at its start and calls closeDatabase in a finally block. The list
 * insert replaces the whole table in one transaction, the single insert replaces the row with the
 * same id, and the card-number lookup maps a row back into a UserCard.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.renleno.www.models.hospital.avc.card.UserCard;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.util.List;

public class UserCardDb{

    /**
     * Shared instance, created once by getUserCardDb and kept for the life of the process.
     */
    private static UserCardDb userCardDb = null;

    // 进程锁
    private Object obj = new Object();

    private UserCardDb(){
    }

    /**
     * The context is kept only to reach DatabaseManager in every method.
     */
    private UserCardDb(Context context){
        this.context = context;
    }

    /**
     * Locking on the class makes concurrent first calls create just one instance; the context from
     * the first call is kept and contexts passed later are ignored.
     */
    public static UserCardDb getUserCardDb(Context context){
        synchronized (UserCardDb.class){
            if(userCardDb == null){
                userCardDb = new UserCardDb(context);
            }
        }
        return userCardDb;
    }

    private Context context;

    /**
     * Returns true only when the delete and every insert commit together; a null or empty list
     * skips the transaction, leaves the table as it was and returns false.
     */
    public boolean inertCardInfoList(List<UserCard> userCardList){
        synchronized (obj){
            boolean rs = false;
            try{
                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                if(userCardList != null && userCardList.size() > 0){
                    // The delete runs inside the same transaction as the inserts, so if any insert
                    // fails the rollback also restores the old rows. For example, a list of three
                    // cards empties the table and then adds three rows.
                    String sql_del = " delete from wm_user_card ";
                    String sql = " insert into wm_user_card( id, card_no, user_id,user_name, state,term_of_validity,is_temp ) values(?,?,?,?,?,?,?) ";
                    SQLiteStatement statement = null;
                    try{
                        db.beginTransaction();
                        statement = db.compileStatement(sql_del);
                        statement.executeUpdateDelete();
                        for(UserCard userCard : userCardList){
                            statement = db.compileStatement(sql);
                            // A null field is stored as an empty string, so rows written here hold
                            // no SQL NULL values.
                            statement.bindString(1, userCard.getId() == null ? "" : userCard.getId());
                            statement.bindString(2, userCard.getCardNo() == null ? "" : userCard.getCardNo());
                            statement.bindString(3, userCard.getUserId() == null ? "" : userCard.getUserId());
                            statement.bindString(4, userCard.getUserName() == null ? "" : userCard.getUserName());
                            statement.bindString(5, userCard.getState() == null ? "" : userCard.getState());
                            statement.bindString(6, userCard.getTermOfValidity() == null ? "" : userCard.getTermOfValidity());
                            statement.bindString(7, userCard.getIsTemp() == null ? "" : userCard.getIsTemp());
                            statement.executeInsert();
                        }
                        // Marking success here is what makes endTransaction commit; if any insert
                        // throws, this line is skipped and endTransaction rolls back every change
                        // since beginTransaction.
                        db.setTransactionSuccessful();
                        rs = true;
                    } catch(SQLException e){
                        PlayerLogWriter.getLogWriter().log(e);
                    } catch(Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally{
                        if(statement != null){
                            try{
                                statement.close();
                            } catch(Exception e){
                            }
                        }
                        // endTransaction runs in finally so the transaction is closed whether it
                        // committed or not.
                        db.endTransaction();
                    }
                }
            } catch(SQLException e){
                PlayerLogWriter.getLogWriter().log(e);
            } catch(Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            } finally{
                // Runs on every path, including the empty-list path where the database was opened
                // but never written.
                DatabaseManager.getInstance(context).closeDatabase();
            }
            return rs;
        }
    }

    /**
     * Replaces one card in a single transaction and returns true only when it commits; a null card
     * leaves the table unchanged and returns false.
     */
    public boolean insertCardInfo(UserCard userCard){
        synchronized (obj){
            boolean rs = false;
            try{
                SQLiteDatabase db = DatabaseManager.getInstance(context).openDatabase();
                if(userCard != null){
                    // Deleting by id before the insert means saving a card whose id already exists
                    // replaces that row instead of adding a second one.
                    String sql_del = " delete from wm_user_card where id=?";
                    String sql = " insert into wm_user_card( id, card_no, user_id,user_name, state,term_of_validity,is_temp ) values(?,?,?,?,?,?,?) ";
                    SQLiteStatement statement = null;
                    try{
                        db.beginTransaction();
                        statement = db.compileStatement(sql_del);
                        statement.bindString(1, userCard.getId());
                        statement.executeUpdateDelete();
                        statement = db.compileStatement(sql);
                        statement.bindString(1, userCard.getId() == null ? "" : userCard.getId());
                        statement.bindString(2, userCard.getCardNo() == null ? "" : userCard.getCardNo());
                        statement.bindString(3, userCard.getUserId() == null ? "" : userCard.getUserId());
                        statement.bindString(4, userCard.getUserName() == null ? "" : userCard.getUserName());
                        statement.bindString(5, userCard.getState() == null ? "" : userCard.getState());
                        statement.bindString(6, userCard.getTermOfValidity() == null ? "" : userCard.getTermOfValidity());
                        statement.bindString(7, userCard.getIsTemp() == null ? "" : userCard.getIsTemp());
                        statement.executeInsert();
                        // If the delete or the insert throws, this line is skipped and
                        // endTransaction in finally rolls both back.
                        db.setTransactionSuccessful();
                        rs = true;
                    } catch(SQLException e){
                        PlayerLogWriter.getLogWriter().log(e);
                    } catch(Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    } finally{
                        if(statement != null){
                            try{
                                statement.close();
                            } catch(Exception e){
                            }
                        }
                        db.endTransaction();
                    }
                }
            } catch(SQLException e){
                PlayerLogWriter.getLogWriter().log(e);
            } catch(Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            } finally{
                DatabaseManager.getInstance(context).closeDatabase();
            }
            return rs;
        }
    }

    /**
     * Returns null when no row has this card number or when the query fails. If several rows
     * match, each one overwrites the previous object, so the last row read is returned.
     */
    public UserCard selectCardInfoByCardNo(String cardNo){
        synchronized (obj){
            Cursor cursor = null;
            UserCard userCard = null;
            try{

                cursor = DatabaseManager.getInstance(context).openDatabase()
                        .rawQuery("select id, card_no, user_id,user_name, state,term_of_validity,is_temp from wm_user_card where card_no = ?",
                                new String[] {cardNo});
                while(cursor.moveToNext()){
                    userCard = new UserCard();
                    // Columns are found by name, so reordering the select list does not change
                    // which value goes to which setter.
                    userCard.setId(cursor.getString(cursor.getColumnIndex("id")));
                    userCard.setCardNo(cursor.getString(cursor.getColumnIndex("card_no")));
                    userCard.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    userCard.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                    userCard.setState(cursor.getString(cursor.getColumnIndex("state")));
                    userCard.setTermOfValidity(cursor.getString(cursor.getColumnIndex("term_of_validity")));
                    userCard.setIsTemp(cursor.getString(cursor.getColumnIndex("is_temp")));
                }
            } catch(Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            } finally{
                if(cursor != null){
                    cursor.close();
                }
                DatabaseManager.getInstance(context).closeDatabase();
            }
            return userCard;
        }
    }

}
