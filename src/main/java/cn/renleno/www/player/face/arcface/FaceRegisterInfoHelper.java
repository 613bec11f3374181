/*
 * Stores the face library in the SQLite table faceRegister through a static SQLiteOpenHelper. init
 * must run before any other method, because each one opens the database from dbHelper;
 * FaceArcReco.initFaceList makes that call. Rows are found by faceId for update and delete.
 * timeList is flattened to one underscore-joined string on write and split back into a list on
 * read.
 */
package cn.renleno.www.player.face.arcface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.renleno.www.player.face.arcface.model.FaceRegisterInfo;

import java.util.ArrayList;

/**
 * 数据库
 */
public class FaceRegisterInfoHelper {
    private static SQLiteOpenHelper dbHelper;
    private static void setSQLiteOpenHelper(SQLiteOpenHelper dbHelper) {
        FaceRegisterInfoHelper.dbHelper = dbHelper;
    }

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context){
        //获取一个数据库实体类作为参数
        dbHelper = new MyDatabaseHelper(context,"ArcFaceRegister.db",
                null,11);
    }

    /**
     * 插入 - 单个
     * @param faceRegisterInfo
     */
    public static void insertSingleData(FaceRegisterInfo faceRegisterInfo){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // 开始组装第一条数据
        values.put("faceId", faceRegisterInfo.getFaceId());
        values.put("featureData", faceRegisterInfo.getFeatureData());
        values.put("registerTime", faceRegisterInfo.getRegisterTime());
        values.put("timeList", arrayToString(faceRegisterInfo.getTimeList()));
        // bg1 and bg2 are always written as empty strings.
        values.put("bg1","");
        values.put("bg2","");
        values.put("status",faceRegisterInfo.getStatus());
        db.insert("faceRegister", null, values); // 插入第一条数据
    }

    /**
     * 插入
     * @param faceRegisterInfoArrayList
     */
    public static void insertData(ArrayList<FaceRegisterInfo> faceRegisterInfoArrayList){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        for(FaceRegisterInfo faceRegisterInfo:faceRegisterInfoArrayList){
            // The single ContentValues is cleared before each row, so each insert carries only
            // that entry's values.
            values.clear();
            // 组装数据
            values.put("faceId", faceRegisterInfo.getFaceId());
            values.put("featureData", faceRegisterInfo.getFeatureData());
            values.put("registerTime", faceRegisterInfo.getRegisterTime());
            values.put("timeList", arrayToString(faceRegisterInfo.getTimeList()));
            values.put("bg1","");
            values.put("bg2","");
            values.put("status",faceRegisterInfo.getStatus());
            db.insert("faceRegister", null, values); // 插入数据
        }

    }

    /**
     * 删除
     */
    public static void deleteDataByFaceId(String faceId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //根据条件删除指定
        String sql = "DELETE FROM faceRegister WHERE faceId = ?";
        // The id is passed as a bound argument. Every row with this id is removed.
        db.execSQL(sql, new Object[]{faceId});
    }

    /**
     * 删除
     */
    public static void deleteDataByDayAgo(int dayago){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //根据条件删除指定
        long deleteTime = System.currentTimeMillis() - dayago*24L*60*60*1000;
        String sql = "DELETE FROM faceRegister WHERE registerTime < "+deleteTime;
        db.execSQL(sql);
    }

    /**
     * 更新
     * @param faceRegisterInfo
     */
    public static void updataData(FaceRegisterInfo faceRegisterInfo, boolean isUpdatefeatureData){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("registerTime", faceRegisterInfo.getRegisterTime());
        values.put("status",faceRegisterInfo.getStatus());
        if(isUpdatefeatureData){
            values.put("featureData", faceRegisterInfo.getFeatureData());
        }
        // Changes only registerTime, status and, optionally, featureData on rows with a matching
        // faceId. timeList and the other columns keep their stored values.
        db.update("faceRegister", values, "faceId = ?", new String[]{faceRegisterInfo.getFaceId()});
    }

    /**
     * 查询所有
     */
    public static ArrayList<FaceRegisterInfo> selectAll(){
        //定义一个list
        ArrayList<FaceRegisterInfo> faceRegisterInfoArrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The query has no ORDER BY, so rows come back in the order SQLite returns them.
        // FaceArcReco's size limit trims from the front of that order.
        Cursor cursor = db.query("faceRegister", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // 遍历Cursor对象，取出数据
                String faceId = cursor.getString(cursor.getColumnIndex("faceId"));
                byte[] featureData = cursor.getBlob(cursor.getColumnIndex("featureData"));
                long registerTime = cursor.getLong(cursor.getColumnIndex("registerTime"));
                String timeListString = cursor.getString(cursor.getColumnIndex("timeList"));
                Integer status = cursor.getInt(cursor.getColumnIndex("status"));

                //解析
                ArrayList<String> timeList = stringToArray(timeListString);

                //存入faceRegisterInfo
                FaceRegisterInfo faceRegisterInfo = new FaceRegisterInfo();
                faceRegisterInfo.setFaceId(faceId);
                faceRegisterInfo.setFeatureData(featureData);
                faceRegisterInfo.setRegisterTime(registerTime);
                faceRegisterInfo.setTimeList(timeList);
                faceRegisterInfo.setStatus(status);
                //存入list
                faceRegisterInfoArrayList.add(faceRegisterInfo);

            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into the list.
        cursor.close();
        return faceRegisterInfoArrayList;
    }

    /**
     * 数组转化成string
     * @param stringArrayList
     * @return
     */
    private static String arrayToString(ArrayList<String> stringArrayList){
        StringBuffer stringBuffer = new StringBuffer();
        if(stringArrayList != null){
            // Each element is followed by an underscore, so [a, b] becomes a_b_. A null or empty
            // list becomes an empty string.
            for (String string:stringArrayList) {
                stringBuffer.append(string);
                stringBuffer.append("_");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * string转化为数组
     * @param string
     * @return
     */
    private static ArrayList<String> stringToArray(String string) {
        ArrayList<String> stringArrayList = null;
        if(string == null){
            // A null input gives null, but an empty string gives an empty list.
            return stringArrayList;
        }
        //初始化
        stringArrayList = new ArrayList<>();

        // split drops the trailing empty piece and blank parts are skipped, so a_b_ reads back as
        // [a, b]. An element that itself contains an underscore comes back as several elements.
        String[] sss = string.split("_");
        for (int i = 0; i < sss.length; i++){
            if (sss[i] != null && !sss[i].equals("")){
                stringArrayList.add(sss[i]);
            }
        }

        return stringArrayList;
    }
}
