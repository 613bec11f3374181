/*
 * Keeps one playback position record per element id (item id, position and index) in the
 * videoplaycurpositionlog table, as the IVideoLog implementation. The instance is created on first
 * request, and creating it deletes rows whose last change is more than 40 days old. setstatus
 * looks up the element id and then inserts or updates. Create and modify times are stored as
 * yyyyMMddHHmmss strings. Each method opens the database through DatabaseManager and closes it in
 * finally.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.DatabaseManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.playercomponents.core.IVideoLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayCurPositionDb implements IVideoLog{

    private static VideoPlayCurPositionDb videoPlayCurPositionDb = null;

    private VideoPlayCurPositionDb(Context context){
        this.context = context;
        // The purge of expired rows runs once, when the shared instance is first built.
        deleteexpirelog();
    }

    public static VideoPlayCurPositionDb getVideoPlayCurPositionDb(Context context){
        if(videoPlayCurPositionDb == null){
            videoPlayCurPositionDb = new VideoPlayCurPositionDb(context);
        }
        return videoPlayCurPositionDb;
    }

    private Context context;

    @Override
    public Map<String, Object> select(String elementid){
        Cursor cursor = null;
        Map<String, Object> data = new HashMap<String, Object>();
        try{
            cursor = DatabaseManager.getInstance(context)
                    .openDatabase()
                    .rawQuery("select itemid,elementid,currentposition,curindex from videoplaycurpositionlog where elementid = ?",
                            new String[] {elementid});
            if(cursor.moveToNext()){
                data.put("itemid", cursor.getString(0));
                data.put("elementid", cursor.getString(1));
                data.put("currentposition", cursor.getInt(2));
                data.put("curindex", cursor.getInt(3));
            }
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            if(data != null){
                data.clear();
            }
        } finally{
            if(cursor != null){
                cursor.close();
            }
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return data;
    }

    @Override
    public synchronized boolean setstatus(String itemid, String elementid, int currentposition, int curindex){
        Map<String, Object> data = select(elementid);
        boolean rs = false;
        if(data == null || data.isEmpty()){
            rs = insert(itemid, elementid, currentposition, curindex);
        } else{
            rs = update(itemid, elementid, currentposition, curindex);
        }
        return rs;
    }

    public synchronized boolean insert(String itemid, String elementid, int currentposition, int curindex){
        boolean rs = false;
        try{
            String time = getTime();
            // If the formatted time is empty, nothing is written and the method returns false.
            if(!TextUtils.isEmpty(time)){
                DatabaseManager
                        .getInstance(context)
                        .openDatabase()
                        .execSQL("insert into videoplaycurpositionlog(elementid, itemid, currentposition,curindex, createtime, modifytime) values(?,?,?,?,?,?)",
                                new Object[] {elementid, itemid, currentposition, curindex, time, time});
                rs = true;
            }
        } catch(SQLException e){
            PlayerLogWriter.getLogWriter().log(e);
            // Returning here still runs the finally block, so the database is closed on failure
            // too.
            return false;
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally{
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;

    }

    @Override
    public synchronized boolean update(String itemid, String elementid, int currentposition, int curindex){
        boolean rs = false;
        try{
            String time = getTime();
            if(!TextUtils.isEmpty(time)){
                // Only modifytime is refreshed and createtime stays as inserted; a fresh
                // modifytime keeps the row out of the 40-day purge.
                DatabaseManager
                        .getInstance(context)
                        .openDatabase()
                        .execSQL("update videoplaycurpositionlog set itemid=?,currentposition=?,curindex=?,modifytime=? where elementid=?",
                                new Object[] {itemid, currentposition, curindex, time, elementid});
                rs = true;
            }
        } catch(SQLException e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally{
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    @Override
    public synchronized boolean delete(){
        boolean rs = false;
        try{
            // Clears every stored position for all items and elements.
            DatabaseManager.getInstance(context).openDatabase().execSQL("delete from videoplaycurpositionlog");
            rs = true;
        } catch(SQLException e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally{
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    @Override
    public synchronized boolean delete(String itemid){
        boolean rs = false;
        try{
            // Matches on itemid, so one call removes the rows of every element saved under that
            // item.
            DatabaseManager.getInstance(context)
                    .openDatabase()
                    .execSQL("delete from videoplaycurpositionlog where itemid= ?", new Object[] {itemid});
            rs = true;
        } catch(SQLException e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally{
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    /**
     * 应用启动时，检查过期的日志
     * 
     * @return
     */
    public synchronized boolean deleteexpirelog(){
        boolean rs = false;
        try{
            // The cutoff is the current time minus 40 days, in the same format as the stored
            // times.
            String mt = getBeforeTime(40);
            if(!TextUtils.isEmpty(mt)){
                DatabaseManager
                        .getInstance(context)
                        .openDatabase()
                        .execSQL("delete from videoplaycurpositionlog where modifytime < ? ", new Object[] {mt});
                rs = true;
            }
        } catch(SQLException e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } catch(Exception e){
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally{
            DatabaseManager.getInstance(context).closeDatabase();
        }
        return rs;
    }

    private String getTime(){
        Date date = new Date();
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", date);
        return rs;
    }

    private String getBeforeTime(int days){
        // A zero or negative day count falls back to 2, so getBeforeTime(0) gives the time two
        // days ago.
        int i = days <= 0 ? 2 : days;
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding a negative number of days lets Calendar move back across month and year
        // boundaries.
        cal.add(Calendar.DATE, i * -1);
        String rs = DateUtil.getDateFormat("yyyyMMddHHmmss", cal.getTime());
        return rs;
    }

}
