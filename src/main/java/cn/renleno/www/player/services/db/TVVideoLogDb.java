/*
 * Stores playback history and favorite flags for live channels (tvlivevideolog) and on-demand
 * videos (tvdemandvideolog) in SQLite, and reads a channel list from the tvlive table. One shared
 * instance is made through getTVVideoLogDb, and its constructor deletes rows from both history
 * tables whose modifytime is more than 30 days old. Every method gets the database from
 * DatabaseManager, runs one statement and calls closeDatabase in a finally block. Exceptions are
 * logged through PlayerLogWriter and never rethrown. Timestamps are yyyyMMddHHmmss strings, so
 * comparing or sorting them as text follows time order, which the expiry deletes and the
 * newest-first queries rely on.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.renleno.www.models.tvvideo.TVVideoData;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.playercomponents.core.ITVVideoLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category sqllite 读写 直播和点播 历史 收藏 影片
 * 创建实例时清理 30 天前的历史记录
 */


public class TVVideoLogDb implements ITVVideoLog {
	
	/**
	 * The one shared instance, created on the first call to getTVVideoLogDb and returned on every
	 * later call.
	 */
	private static TVVideoLogDb tvVideoLogDb = null;
	/**
	 * Context from the first getTVVideoLogDb call; every DatabaseManager lookup in this class goes
	 * through it.
	 */
	private Context context;
	/**
	 * The 30-day purge of both history tables runs here, so it runs once, when the shared instance
	 * is first built.
	 */
	private TVVideoLogDb(Context context){
		this.context = context;
		deletetvlivevideoexpirelog();
		deletetvdemandvideoexpirelog();
	}
	
	/**
	 * Only the first caller's context is kept; later calls get the existing instance and their
	 * context argument is not used.
	 */
	public static TVVideoLogDb getTVVideoLogDb(Context context){
		if (null == tvVideoLogDb) {
			tvVideoLogDb = new TVVideoLogDb(context);
		}
		return tvVideoLogDb;
	}
	
	/**
	 * Current local time as a fixed-width 14-digit string; inserts use it for createtime and
	 * modifytime, and updates use it for modifytime.
	 */
	private String getTime(){
		Date date = new Date();
		String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
		return rs;
	}
	
	/**
	 * Non-positive days fall back to 2. For example, days=30 moves the calendar back 30 days,
	 * while days=0 or days=-5 moves it back 2. Calendar.add on DATE handles month and year
	 * rollover, and the result uses the same 14-digit format as getTime, so it can be compared as
	 * text against stored modifytime values.
	 */
	private String getBeforeTime(int days){
		int dayCount;
		if(days <=0){
			dayCount = 2;
		}else{
			dayCount = days;
		}
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.add(Calendar.DATE, dayCount * (-1));
	    String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());
	    return rs;
	}
	
	/**
	 * Returns a map with keys id, name, icon, url, isfavoriate (as Integer) and modifytime for the
	 * first row with this id. It returns null when no row matches and an empty map if the query
	 * throws. The cursor indexes follow the select list: createtime at index 5 is read but not
	 * copied, so modifytime comes from index 6.
	 */
	@Override
	public Map<String, Object>selecttvlivevideolog(String id){
		Map<String, Object>data = new HashMap<String, Object>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, icon,url,  isfavoriate, createtime, modifytime from tvlivevideolog where id = ?";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{id});
			if (cursor.moveToNext()){
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("icon", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("modifytime", cursor.getString(6));
			}else{
				data = null;
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != data){
				data.clear();
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return data;
	}
	
	/**
	 * Returns every live-history row, most recently modified first, using the same keys as the
	 * single-row lookup. The result is an empty list when the table is empty and null when the
	 * query throws.
	 */
	@Override
	public List<Map<String, Object>> selecttvlivevideolog(){
		List<Map<String, Object>>list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, icon, url, isfavoriate, createtime, modifytime from tvlivevideolog order by modifytime desc";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{});
			while (cursor.moveToNext()){
				// A fresh map per row keeps the list entries independent of each other.
				Map<String, Object>data = new HashMap<String, Object>();
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("icon", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("modifytime", cursor.getString(6));
				list.add(data);
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != list){
				list.clear();
				list =null;
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}
	
	
	/**
	 * createtime and modifytime get the same current timestamp. The result is true only when
	 * execSQL returned without throwing; a failed insert is logged and reported as false.
	 */
	@Override
	public boolean inserttvlivevideolog(String id, String name, String icon, String url, int isfavoriate){
		boolean rs = false;
		try{
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "insert into tvlivevideolog(id, name, icon, url, isfavoriate, createtime, modifytime) values(?,?,?,?,?,?,?)";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{id, name, icon, url, isfavoriate, time, time});
				rs = true;
			}			
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}

	@Override
	public boolean deletetvlivevideolog(){
		// The result starts true and only the catch blocks turn it false, so success means the
		// statement did not throw.
		boolean rs = true;
		try{
			String sql = "delete from tvlivevideolog";
			DatabaseManager.getInstance(context).openDatabase().execSQL(sql);			
		}catch (android.database.SQLException e){	
			rs = false;
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			rs = false;
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Returns true even when no row has this id, because execSQL reports no affected-row count.
	 */
	@Override
	public boolean deletetvlivevideolog(String id){
		boolean rs = true;
		try{
			String sql = "delete from tvlivevideolog where id= ?";
			DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{id});			
		}catch (android.database.SQLException e){	
			rs = false;
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			rs = false;
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	

	
	/**
	 * Deletes rows whose modifytime is strictly earlier than the time 30 days ago. It is
	 * synchronized, so calls on this instance never run at the same time. The result is true when
	 * the statement ran without throwing, whether or not any rows were removed.
	 */
	public synchronized boolean deletetvlivevideoexpirelog(){
		boolean rs = false;
		try{
			String mt = getBeforeTime(30);
			if(!TextUtils.isEmpty(mt)){
				String sql = "delete from tvlivevideolog where modifytime < ? ";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{mt});
				rs = true;
			}			
		}catch (android.database.SQLException e){	
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Refreshing only modifytime moves the entry to the top of the newest-first queries and
	 * restarts its 30-day expiry window. It returns true even when the id does not exist.
	 */
	@Override
	public boolean updatetvlivevideolog(String id){
		boolean rs = false;
		try{			
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "update tvlivevideolog set modifytime=? where id=?";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{time, id});
				rs = true;
			}		
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Replaces name, icon and url and refreshes modifytime; createtime and isfavoriate keep their
	 * stored values.
	 */
	@Override
	public boolean updatetvlivevideolog(String id, String name, String icon, String url){
		boolean rs = false;
		try{	
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "update tvlivevideolog set name=?, icon=?, url=?,modifytime=? where id=?";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{name, icon, url ,time, id});
				rs = true;	
			}
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}

	/**
	 * This is the on-demand counterpart of the live lookup. Its map has poster instead of icon and
	 * adds currentposition (Integer) from index 5. Because createtime at index 6 is skipped,
	 * modifytime comes from index 7. It returns null when no row matches and an empty map if the
	 * query throws.
	 */
	@Override
	public Map<String, Object> selecttvdemandvideolog(String id) {
		Map<String, Object>data = new HashMap<String, Object>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from tvdemandvideolog where id = ?";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{id});
			if (cursor.moveToNext()){
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("poster", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("currentposition", cursor.getInt(5));
				data.put("modifytime", cursor.getString(7));
			}else{
				data = null;
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != data){
				data.clear();
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return data;
	}

	/**
	 * Returns every on-demand row, newest modifytime first, with the same keys as the single-row
	 * lookup. The result is an empty list for an empty table and null when the query throws.
	 */
	@Override
	public List<Map<String, Object>> selecttvdemandvideolog() {
		List<Map<String, Object>>list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from tvdemandvideolog order by modifytime desc";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{});
			while (cursor.moveToNext()){
				Map<String, Object>data = new HashMap<String, Object>();
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("poster", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("currentposition", cursor.getInt(5));
				data.put("modifytime", cursor.getString(7));
				list.add(data);
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != list){
				list.clear();
				list =null;
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * Both timestamps are set to the same current time, and currentposition is stored as given. It
	 * returns true only when execSQL did not throw.
	 */
	@Override
	public boolean inserttvdemandvideolog(String id, String name, String poster, String url,  int isfavoriate, int currentposition) {
		boolean rs = false;
		try{
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "insert into tvdemandvideolog(id, name, poster,url,isfavoriate, currentposition, createtime, modifytime) values(?,?,?,?,?,?,?,?)";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{id, name, poster, url, isfavoriate, currentposition, time, time});
				rs = true;
			}			
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}

	@Override
	public boolean deletetvdemandvideolog() {
		// Success means only that the statement did not throw; an already empty table still gives
		// true.
		boolean rs = true;
		try{
			String sql = "delete from tvdemandvideolog";
			DatabaseManager.getInstance(context).openDatabase().execSQL(sql);			
		}catch (android.database.SQLException e){	
			rs = false;
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			rs = false;
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Returns true even when no row matches the id, since no affected-row count is checked.
	 */
	@Override
	public boolean deletetvdemandvideolog(String id) {
		boolean rs = true;
		try{
			String sql = "delete from tvdemandvideolog where id= ?";
			DatabaseManager.getInstance(context).openDatabase().execSQL(sql,  new Object[]{id});			
		}catch (android.database.SQLException e){	
			rs = false;
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			rs = false;
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Applies the same 30-day cutoff to tvdemandvideolog. It is synchronized on this instance and
	 * returns true when the delete ran without throwing.
	 */
	public synchronized boolean deletetvdemandvideoexpirelog(){
		boolean rs = false;
		try{
			String mt = getBeforeTime(30);
			if(!TextUtils.isEmpty(mt)){
				String sql = "delete from tvdemandvideolog where modifytime < ? ";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{mt});
				rs = true;
			}			
		}catch (android.database.SQLException e){	
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}

	/**
	 * Stores the new playback position and refreshes modifytime in one statement, which also keeps
	 * the row clear of the 30-day purge.
	 */
	@Override
	public boolean updatetvdemandvideolog(String id, int currentposition) {
		boolean rs = false;
		try{	
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "update tvdemandvideolog set currentposition=?,modifytime=? where id=?";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{currentposition, time, id});	
				rs = true;
			}
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}

	/**
	 * Rewrites name, poster, url and currentposition together with a fresh modifytime; isfavoriate
	 * and createtime are left as stored.
	 */
	@Override
	public boolean updatetvdemandvideolog(String id, String name, String poster, String url, int currentposition) {
		boolean rs = false;
		try{
			
			String time = getTime();		
			if(!TextUtils.isEmpty(time)){
				String sql = "update tvdemandvideolog set name=?, poster=?,url=?, currentposition=?,modifytime=? where id=?";
				DatabaseManager.getInstance(context).openDatabase().execSQL(sql, new Object[]{name, poster, url ,currentposition,time, id});	
				rs = true;
			}
		}catch (android.database.SQLException e){				
			PlayerLogWriter.getLogWriter().log(e);		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}finally{
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return rs;
	}
	
	/**
	 * Sorting by modifytime descending with limit 1 gives the most recently touched live entry,
	 * using the same keys as the other live lookups. It returns null when the table is empty and
	 * an empty map if the query throws.
	 */
	@Override
	public Map<String, Object> selectlasttvlivevideolog() {
		Map<String, Object>data = new HashMap<String, Object>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, icon,url,  isfavoriate, createtime, modifytime from tvlivevideolog order by modifytime desc limit 1";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{});
			if (cursor.moveToNext()){
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("icon", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("modifytime", cursor.getString(6));
			}else{
				data = null;
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != data){
				data.clear();
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return data;
	}
	
	/**
	 * Returns the most recently modified on-demand entry via the same newest-first limit 1 query.
	 * It returns null for an empty table and an empty map when the query throws.
	 */
	@Override
	public Map<String, Object> selectlasttvdemandvideolog() {
		Map<String, Object>data = new HashMap<String, Object>();
		Cursor cursor = null;
		try{					
			String sql = "select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from tvdemandvideolog order by modifytime desc limit 1";
			cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{});
			if (cursor.moveToNext()){
				data.put("id", cursor.getString(0));
				data.put("name", cursor.getString(1));
				data.put("poster", cursor.getString(2));
				data.put("url", cursor.getString(3));
				data.put("isfavoriate", cursor.getInt(4));
				data.put("currentposition", cursor.getInt(5));
				data.put("modifytime", cursor.getString(7));
			}else{
				data = null;
			}		
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != data){
				data.clear();
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
		return data;
	}

	@Override
	public void insertTvLive(List<TVVideoData> lives){}
	@Override
	public void deleteTvLive(){}
	/**
	 * Reads channels from tvlive sorted by the order column, highest first. The column name is
	 * quoted because ORDER is an SQL keyword.
	 */
	@Override
	public List<TVVideoData> selectTvLive(){
	    List<TVVideoData> list = new ArrayList<TVVideoData>();
	    Cursor cursor = null;
	    try{
	    	// Only id, name, icon and url are copied into each TVVideoData; createtime and order
	    	// are selected but used for nothing beyond the sort.
	    	String sql = "select id, name, icon, url, createtime,\"order\" from tvlive order by \"order\" desc";
	    	cursor =DatabaseManager.getInstance(context).openDatabase().rawQuery(sql, new  String[]{});
			while (cursor.moveToNext()){
				TVVideoData data = new TVVideoData();
				// Columns are looked up by name with getColumnIndex, so their position in the
				// select list does not matter here.
				data.setId(cursor.getString(cursor.getColumnIndex("id")));
				data.setName(cursor.getString(cursor.getColumnIndex("name")));
				data.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				data.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				list.add(data);
			}	
	    }catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
			if(null != list){
				list.clear();
				list =null;
			}
		}finally{
			if (null != cursor) {
				cursor.close();
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}

	    // The result is an empty list when tvlive has no rows and null when the query threw.
	    return list;
	}
	
	
}
