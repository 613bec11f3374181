/*
 * Fetches the sign-in details for one card id by a blocking form POST, with 1-second timeouts. It
 * parses the JSON reply and keeps the reply's second part. Successful results are cached in a
 * static map for the life of the process, so each id hits the network only until one lookup
 * succeeds.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/***
 * 获取单个学生信息
 */

public class StudentInfoUtil {
    /**
     * One-second connect, read and write timeouts make a slow server fail quickly, and a timeout
     * throws IOException, which leads to a null result.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1,TimeUnit.SECONDS)
            .writeTimeout(1,TimeUnit.SECONDS)
            .build();
    /**
     * The Hashtable synchronizes each operation and rejects null keys and values. A null studentId
     * throws on containsKey. A null second part makes put throw, which the inner catch absorbs, so
     * that result is returned but not cached.
     */
    private static Map<String,StudentSignInfoModel.SecondModel> studentSignMap = new Hashtable<>();
    public static StudentSignInfoModel.SecondModel getStudentInfo(String url,String deivceId, String studentId){
        StudentSignInfoModel.SecondModel mStudenSignInfo =null;
        if(studentSignMap.containsKey(studentId)){
            mStudenSignInfo = studentSignMap.get(studentId);
        }else{
            RequestBody body = new FormBody.Builder()
                    .add("responderid", "classplayerresponder")
                    .add("action", "getcardinfo")
                    .add("deviceId", deivceId)
                    .add("cardid", studentId)
                    .add("timestamp", "" + System.currentTimeMillis())
                    .build();
            Request request = new Request.Builder().post(body).url(url).build();
            Call call = mOkHttpClient.newCall(request);
            try {

                Response response = call.execute();
                // Non-200 replies, parse errors and IOExceptions all leave the result null and add
                // nothing to the cache, so the next call for the same id tries the network again.
                if(response.code() == 200){
                    String result = response.body().string();
                    try {
                        StudentSignInfoModel studentSignInfoModel = GSONHelper.getInstance().fromJson(result, StudentSignInfoModel.class);
                        mStudenSignInfo =  studentSignInfoModel.getSecond();
                        studentSignMap.put(studentId,mStudenSignInfo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {

            }

        }
        return mStudenSignInfo;
    }
}
