/*
 * Sends a JSON payload of student ids, together with this device's id, to the device's download
 * server, as an asynchronous form POST. A new client with a 10-second connect timeout is built for
 * each call. The reply is parsed into StudentSignInfoModel on OkHttp's worker thread. Parse errors
 * and network failures go to ComponentLogWriter.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.serialization.GSONHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudentsSignUtils {
    public static void getStudentInfo(String studentIdjson, final Context context){
        Call call = null;
        if(call != null){
            call.cancel();
        }

            RequestBody body = new FormBody.Builder()
                    .add("responderid","ClassPlayerResponder")
                    .add("action","checkcardbysense")
                    .add("deviceId",Utils.getDeviceId(context))
                    .add("data",studentIdjson)
                    .add("timestamp", "" + System.currentTimeMillis())
                    .build();
            Request request = new Request.Builder().post(body).url(Utils.getDownloadServerWebUri(context)).build();
            // The client is created per invocation, so calls share no connection pool.
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
            call = mOkHttpClient.newCall(request);
            // Callback methods run on an OkHttp background thread, not the Android main thread.
            call.enqueue(new Callback(){

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String signinfo = response.body().string();
                    // An empty body skips parsing entirely.
                    if(!TextUtils.isEmpty(signinfo)){
                        StudentSignInfoModel studentSignInfoModel = null;
                        try{
                            studentSignInfoModel = GSONHelper.getInstance().fromJson(signinfo, StudentSignInfoModel.class);
                        }catch (Exception e){
                            e.printStackTrace();
                            // A body that is not valid JSON is logged and ends the callback early.
                            ComponentLogWriter.getLogWriter().log(e);
                            return ;
                        }
                        if(studentSignInfoModel != null ){
                            if(studentSignInfoModel.isFirst()){

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors and timeouts only reach this log; the caller is not told.
                    ComponentLogWriter.getLogWriter().log(e);
                }
            });

    }

}
