/*
 * Stores dictionary entries in the wm_dictionary SQLite table, where an entry can point to a
 * parent entry through parent_id, which groups codes under a parent code. A batch writer upserts a
 * whole list in one transaction, and two readers fetch either the children of a parent code or a
 * single entry by its code. Each of these three methods holds the same instance lock and calls
 * DatabaseManager.closeDatabase in a finally block. Errors are logged rather than thrown, so
 * callers see them only as false, an empty or partial list, or null.
 */
package cn.renleno.www.player.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.services.db.core.DatabaseManager;
import cn.renleno.www.player.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemConfigTable extends BaseTable {

	/**
	 * Lock shared by the batch write and both readers of this instance, so a write and a read on
	 * the same object never interleave.
	 */
	private Object obj = new Object();

	public static final String	systemConfig_name = "wm_dictionary";
	/**
	 * The predicate dic_id != dic_id is false for every row, and NULL when the id is NULL, so this
	 * query returns zero rows and only exposes the column list.
	 */
	public static final String  systemConfig_selectallfields = "select dic_id, parent_id, dic_code,dic_name,  dic_value,default_value,order_no, createtime from "+systemConfig_name+" where dic_id != dic_id";
	public static final String  systemConfig_create = "CREATE TABLE IF NOT EXISTS "+systemConfig_name+" " +
			"(dic_id varchar(50) primary key, parent_id varchar(50), dic_code varchar(50) unique, dic_name varchar(100),  dic_value varchar(100),default_value varchar(100), order_no integer, createtime varchar(20) )";
	public static final String  systemConfig_drop = "DROP TABLE IF EXISTS "+systemConfig_name;

	/**
	 * The context argument is not used; the instance comes from BaseTable.getInstance keyed by
	 * this class's name and is cast back.
	 */
	public static SystemConfigTable getInstance(Context context){
		return (SystemConfigTable) BaseTable.getInstance(SystemConfigTable.class.getName());
	}

	@Override
	public void init() {

	}

	public SystemConfigTable(){

	}

	/**
	 * Returns true only when the list is non-empty, every row was written and the transaction
	 * committed; a null or empty list, or an empty timestamp, returns false with nothing written.
	 */
	public boolean inertOrUpdateSystemConfigListBatch(List<DictionaryModel> list){

		synchronized (obj) {
			boolean rs = false;
			try {
				String inertTime = getTime();
				if(!TextUtils.isEmpty(inertTime)){

					if(list != null && list.size() > 0){

						// Conflicts are resolved on both the dic_id key and the unique dic_code:
						// an incoming row with a new dic_id but an existing dic_code deletes the
						// old row before inserting, so each code stays on one row.
						String sqlStr = " insert or replace into "+ systemConfig_name +"" + "( dic_id, parent_id, dic_code,dic_name, dic_value,default_value,order_no, createtime ) values(?,?,?,?,?,?,?,?) ";
						SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
						SQLiteStatement statement = null;
						try {
							// One transaction covers the batch: if any row throws,
							// setTransactionSuccessful is skipped, endTransaction rolls back every
							// row of the batch, and rs stays false.
							db.beginTransaction();
							for (DictionaryModel dictionaryModel : list) {
								statement = db.compileStatement(sqlStr);
								// bindString rejects null with IllegalArgumentException, so a null
								// id or code aborts and rolls back the whole batch, while the
								// optional columns are mapped to empty strings instead.
								statement.bindString(1, dictionaryModel.getDicId());					
								statement.bindString(2, dictionaryModel.getParentId() == null?"":dictionaryModel.getParentId());
								statement.bindString(3, dictionaryModel.getDicCode());
								statement.bindString(4, dictionaryModel.getDicName() == null?"":dictionaryModel.getDicName());
								statement.bindString(5, dictionaryModel.getDicValue() == null?"":dictionaryModel.getDicValue());
								statement.bindString(6, dictionaryModel.getDefaultValue() == null?"":dictionaryModel.getDefaultValue());
								statement.bindLong(7, dictionaryModel.getOrderNo());
								// All rows of one batch get the same yyyyMMddHHmmss stamp, taken
								// once before the loop.
								statement.bindString(8, inertTime);
								statement.executeInsert();
							}
							db.setTransactionSuccessful();
							rs = true;
						} catch (SQLException e) {
							PlayerLogWriter.getLogWriter().log(e);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						} finally {
							try {
								if (statement != null) {
									statement.close();
								}
							} catch (Exception e) {
							}
							db.endTransaction();
						}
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
	 * Self-join: A is the parent row matched by its dic_code, and B is each row whose parent_id
	 * equals A's dic_id; for a parent code whose dic_id is 10, every row with parent_id 10 comes
	 * back, sorted by order_no. An unknown code or a parent with no children gives an empty list,
	 * and an error mid-read returns the rows read so far.
	 */
	public List<DictionaryModel> selectDictionaryByParentDicCode(String parentDicCode){
		List<DictionaryModel> list = null;
		synchronized (obj) {
			Cursor c = null;
			try{
				list = new ArrayList<DictionaryModel>();
				String sql = " select B.dic_code,  B.dic_name,B.dic_value,B.default_value,B.order_no from "+ systemConfig_name +" A, "+ systemConfig_name +" B where B.parent_id = A.dic_id and A.dic_code = ? order by A.dic_code,B.order_no ";
				c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, new String[]{parentDicCode});
				DictionaryModel dictionaryModel = null;
				while (c.moveToNext()) {					
					dictionaryModel = new DictionaryModel();					
					dictionaryModel.setDicCode(c.getString(c.getColumnIndex("dic_code")));	
					dictionaryModel.setDicName(c.getString(c.getColumnIndex("dic_name")));	
					dictionaryModel.setDicValue(c.getString(c.getColumnIndex("dic_value")));
					dictionaryModel.setDefaultValue(c.getString(c.getColumnIndex("default_value")));
					dictionaryModel.setOrderNo(c.getInt(c.getColumnIndex("order_no")));			
					list.add(dictionaryModel);
				}
			} catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}finally{
				if(c != null){
					c.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return list;
	}
	
	/**
	 * dic_code is unique, so at most one row matches; the loop keeps the last row read, and null
	 * is returned when nothing matches or the query fails. Only code, name, value, default value
	 * and order number are filled in.
	 */
	public DictionaryModel selectDictionaryByDicCode(String dicCode){
		DictionaryModel dictionaryModel = null;
		synchronized (obj) {
			Cursor c = null;
			try{
				String sql = " select B.dic_code,  B.dic_name,B.dic_value,B.default_value,B.order_no from  "+ systemConfig_name +" B where B.dic_code = ?  ";
				c =  DatabaseManager.getInstance().openDatabase().rawQuery(sql, new String[]{dicCode});
				while (c.moveToNext()) {		
					dictionaryModel = new DictionaryModel();
					dictionaryModel.setDicCode(c.getString(c.getColumnIndex("dic_code")));	
					dictionaryModel.setDicName(c.getString(c.getColumnIndex("dic_name")));	
					dictionaryModel.setDicValue(c.getString(c.getColumnIndex("dic_value")));
					dictionaryModel.setDefaultValue(c.getString(c.getColumnIndex("default_value")));
					dictionaryModel.setOrderNo(c.getInt(c.getColumnIndex("order_no")));			
				}
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}finally{
				if(c != null){
					c.close();
				}
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return dictionaryModel;
	}

	/**
	 * 获取系统当前时间(yyyyMMddHHmmss)
	 */
	private String getTime(){
		// The fixed-width format makes these stamps sort as text in time order.
		Date date=new Date();
		String  dataformat = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
		return dataformat;
	}


	@Override
	public String getTableName() {
		return systemConfig_name;
	}

	@Override
	public String getTableCreateSql() {
		return systemConfig_create;
	}

	@Override
	public String getTableDropSql() {
		return systemConfig_drop;
	}

	@Override
	public String getSelectAllFields() {
		return systemConfig_selectallfields;
	}
}
