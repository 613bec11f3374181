/*
 * Sends HTTP requests through one shared OkHttpClient to a backend whose JSON replies wrap results
 * in code, msg and data fields, then turns the data part into a String or a Gson-parsed object.
 * Each request URL first goes through dealUrlPath, which adds a device code and, for listed
 * responder ids, a _systemType flag. buildRequest or buildMultipartRequest then adds signed
 * headers from getHttpRequestHeader. Asynchronous calls are enqueued, and their BaseCallback
 * methods are posted to the main-thread Handler. Synchronous variants either call the callback on
 * the calling thread or return the parsed value and throw on error. Calls that carry a tag are
 * kept in a static lock-guarded map, so cancelCall(tag) can cancel them as a group.
 */
package cn.renleno.www.player.services.okhttp;

import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.applicaton.HttpSecurityException;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class OkHttpHelper {
    public static final String IS_INTERFACE_RESPONSE_MODEL = "ResponseModel";
    public static final String TAG = "OkHttpHelper";
    /**
     * Created lazily by getInstance, so the client, Gson and Handler exist once per process.
     */
    private static OkHttpHelper mInstance;
    /**
     * Built once in the constructor with its timeouts; every get, post, put, upload and download
     * reuses it.
     */
    private OkHttpClient mHttpClient;
    /**
     * Comes from GSONHelper.getMeetingGson and is used both to serialize JSON request bodies and
     * to deserialize the extracted data field into the callback's mType.
     */
    private Gson mGson;
    /**
     * Bound to the main looper; the callback* helpers post through it, so asynchronous
     * BaseCallback methods run on the UI thread rather than on OkHttp's worker thread.
     */
    private Handler mHandler;
    /**
     * When non-empty, getHttpRequestHeader signs with this key instead of the secret key stored in
     * ConfigurationManager.
     */
    public static String tempSecretKey;
    /**
     * Lock object for every read and change of the per-tag call lists in callsMap.
     */
    private static Object object = new Object();
    /**
     * responderId query values that dealUrlPath matches exactly (case-sensitive) to append
     * _systemType=HWG.
     */
    public static final String[] HWG_RESPONDERS = new String[]{"AndroidCall","SelfHelp","Clinic","Drug","HWG_Face","InPati","QueueHelp","Schedule","wardInfo","ward"};
    private final String _SYSTEM_TYPE = "_systemType";
    private final String SYSTEM_TYPE_HWG = "HWG";

    /**
     * Read by request() through callback.getShowDialogModel() to decide whether to show a progress
     * dialog, on which Context, and with which prompt.
     */
    public static class ShowDialogModel{
        Context context;
        boolean isShow;
        /**
         * Default prompt used by the two-argument constructor; the three-argument constructor
         * replaces it.
         */
        String prompt = "正在加载数据中... ";

        public ShowDialogModel(Context context,boolean isShow) {
            this.context = context;
            this.isShow = isShow;
        }

        public ShowDialogModel(Context context,boolean isShow,String prompt) {
            this.context = context;
            this.isShow = isShow;
            this.prompt = prompt;
        }
    }

    /**
     * Private so instances come only from getInstance; allows 30 s to connect and 60 s each for
     * reading and writing.
     */
    private OkHttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        /**设置连接超时、读写超时**/
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        this.mHttpClient = builder.build();
        this.mGson = GSONHelper.getMeetingGson();
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building a separate client.
     */
    public static OkHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Same as the tagged overload with a null tag, so the call is not tracked and cancelCall
     * cannot reach it.
     */
    public void get(String url, BaseCallback callback) throws IllegalArgumentException {
        get(url, null, callback);
    }

    /**
     * Errors raised while building the request are not thrown to the caller. For example, a URL
     * that HttpUrl.parse rejects makes dealUrlPath throw. These errors arrive as onFailure with a
     * null Request, posted to the main thread.
     */
    public void get(String url, Object tag,BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildGetRequest(url,tag,null);
            request(request,tag,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    /**
     * Extra headers are applied after the signed defaults, so a header with the same name replaces
     * the default value.
     */
    public void get(String url, Object tag, Map<String,String> headers, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildGetRequest(url,tag,headers);
            request(request,tag,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    public static String dealGetUrl(String url,Map<String,String> params){
        if(params != null && params.size() > 0){
            if(url.indexOf("?") < 0){
                url += "?";
            }
            // True when the url ends in "?", so the first pair is joined without "&"; after that
            // pair every later pair gets "&".
            boolean lastStr = (url.substring(url.length()-1).equals("?"));
            for (String paramsKey : params.keySet()) {
                if(lastStr){
                    url += paramsKey + "=" + params.get(paramsKey);
                    lastStr = false;
                }else{
                    url += "&" + paramsKey + "=" + params.get(paramsKey);
                }
            }
        }
        return url;
    }

    /**
     * Blocking variant: runs on the calling thread, so it must not be called from the main thread,
     * where Android forbids network access.
     */
    public boolean syncGet(String url, Object tag,BaseCallback callback) throws IllegalArgumentException {
        return syncGet(url,tag,null,callback);
    }

    /**
     * Callback methods are called directly on the calling thread, not through the Handler.
     * onAfterDone fires once with the same boolean that is returned, which is true only when
     * syncRequest reached onSuccess.
     */
    public boolean syncGet(String url, Object tag, Map<String,String> headers,BaseCallback callback) throws IllegalArgumentException {
        boolean ret = false;
        try {
            Request request = buildGetRequest(url,tag,headers);
            ret = syncRequest(request,tag,callback);
            callback.onAfterDone(ret);
        } catch (Exception e) {
            ret = false;
            // Exceptions that escape syncRequest, including runtime ones thrown from inside
            // callback methods, end up as onFailure with a null Request.
            callback.onFailure(null,e);
            callback.onAfterDone(ret);
        }
        return ret;
    }

    /**
     * Typed blocking GET: returns the parsed data field directly and throws on any HTTP, envelope
     * or parsing error instead of using a callback.
     */
    public <T> T syncGet(String url, Object tag,Type typeOfT) throws Exception {
        return syncGet(url,tag,null,typeOfT);
    }

    public <T> T syncGet(String url, Object tag, Map<String,String> headers,Type typeOfT) throws Exception {
        Request request = buildGetRequest(url,tag,headers);
        return syncRequest2(request,tag,typeOfT);
    }

    public boolean syncPost(String url, Object obj,BaseCallback callback) throws IllegalArgumentException {
        return syncPost(url,null,obj,callback);
    }

    /**
     * Sends obj as a Gson-serialized JSON body (isFormRequest false); params are null because form
     * data is never used on this path.
     */
    public boolean syncPost(String url,Map<String,String> headers, Object obj,BaseCallback callback) throws IllegalArgumentException {
        boolean ret = false;
        try {
            Request request = buildPostRequest(url,null,null,headers,obj,false);
            ret = syncRequest(request,null,callback);
            callback.onAfterDone(ret);
        } catch (Exception e) {
            ret = false;
            callback.onFailure(null,e);
            callback.onAfterDone(ret);
        }
        return ret;
    }

    /**
     * Typed blocking POST with a JSON body; errors come out as exceptions from syncRequest2,
     * including HttpSecurityException for backend code 903.
     */
    public <T> T syncPost(String url, Object requestJsonObj, Type typeOfT) throws Exception {
        Request request = buildPostRequest(url,null,null,null,requestJsonObj,false);
        return syncRequest2(request,null,typeOfT);
    }

    /**
     * Blocking PUT with a JSON body; apart from the HTTP method it follows the same flow as
     * syncPost.
     */
    public boolean syncPut(String url, Object obj,BaseCallback callback) throws IllegalArgumentException {
        boolean ret = false;
        try {
            Request request = buildPutRequest(url,null,null,null,obj,false);
            ret = syncRequest(request,null,callback);
            callback.onAfterDone(ret);
        } catch (Exception e) {
            ret = false;
            callback.onFailure(null,e);
            callback.onAfterDone(ret);
        }
        return ret;
    }

    /**
     * Typed blocking PUT; returns or throws exactly like the typed syncPost.
     */
    public <T> T syncPut(String url, Object requestJsonObj, Type typeOfT) throws Exception {
        Request request = buildPutRequest(url,null,null,null,requestJsonObj,false);
        return syncRequest2(request,null,typeOfT);
    }

    /**
     * Streams the response body into the file at savepath and reports onSuccess with null object,
     * msg and md5 once the file is written. The body is not read as a code/msg/data envelope.
     */
    public void download(String url, String savepath,Object tag, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildGetRequest(url,tag,null);
            requestDownload(request,savepath,tag,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    public void post(String url, Map<String,String> params, BaseCallback callback) throws IllegalArgumentException {
        post(url,params,null,callback);
    }

    /**
     * Form-encoded POST: params become a FormBody. A null params map sends an empty form.
     */
    public void post(String url, Map<String,String> params,Map<String,String> headers, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildPostRequest(url,null,params,headers,null,true);
            request(request,null,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    /**
     * Serializes object with Gson into an application/json body; a null object is sent as the text
     * null.
     */
    public void postJson(String url, Object object,BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildPostRequest(url,null,null,null,object,false);
            request(request,null,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    /**
     * Each map describes one multipart file part through the keys name, filename, filepath and
     * mediaType; see builderMultipartData.
     */
    public void uploadFiles(String url, List<Map<String,String>> params, BaseCallback callback) throws IllegalArgumentException {
        try {
            Request request = buildUploadRequest(url,null,params);
            request(request,null,callback);
        } catch (Exception e) {
            callbackFailure(callback,null,e);
        }
    }

    /**
     * Asynchronous core used by get, post, postJson and uploadFiles. onBeforeRequest runs on the
     * caller's thread before enqueueing. Every other callback is posted to the main thread in this
     * order: onResponse, then onSuccess or onError, then onAfterDone.
     */
    private void request(final Request request, final Object tag ,final BaseCallback callback) {
        callback.onBeforeRequest(request);
        final ShowDialogModel showDialogModel = callback.getShowDialogModel();
        // The dialog is shown only when isShow is true, but both OkHttp callbacks dismiss it
        // whenever a model is present.
        if(showDialogModel != null && showDialogModel.isShow){
            SweetAlertUtil.getInstance().showProgressDialog(showDialogModel.context,showDialogModel.prompt);
        }
        Call mCall = mHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread for network errors, timeouts and cancellation
                // via cancelCall; the call is untracked before onFailure and onAfterDone(false)
                // are posted.
                ShowDialogModel showDialogModel = callback.getShowDialogModel();
                if(showDialogModel != null){
                    SweetAlertUtil.getInstance().dismissDialog();
                }
                removeCall(tag,call);
                callbackFailure(callback,request,e);
                callbackAfterDone(false,callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ShowDialogModel showDialogModel = callback.getShowDialogModel();
                if(showDialogModel != null){
                    SweetAlertUtil.getInstance().dismissDialog();
                }
                removeCall(tag,call);
                // Posted for every response, including non-2xx ones, before the body is read.
                callbackResponse(callback,response);
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if(responseBody == null){
                        // The status code passed to onError is the HTTP code, because
                        // callbackError falls back to response.code() when no code is given.
                        callbackError(callback,response,new Exception("onResponse responseBody == null"));
                        return;
                    }
                    InputStream inputStream = responseBody.byteStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len = -1;
                    // The size check runs before each write, so the buffer can pass 4,194,304
                    // bytes by up to one 1024-byte chunk before the next read is refused with
                    // onError.
                    int maxLength = 1024 * 1024 * 4; //InputStream最大读取长度，超过4M bytes可能发生内存溢出
                    byte[] bytes = new byte[1024];
                    while ((len = inputStream.read(bytes)) != -1) {
                        if(bos.size() > maxLength){
                            callbackError(callback,response,new Exception("response.body().byteStream() max length is 4M bytes, it will happen to OOM"));
                            return;
                        }
                        bos.write(bytes, 0, len);
                    }
                    bos.flush();
                    String resultStr = bos.toString("UTF-8");
                    String msg = "";
                    try {
                        // optInt returns 0 when code is absent, so a reply without a code field
                        // counts as success. If the body is not JSON, the exception is only
                        // logged, and resultStr stays the raw body text while msg stays empty.
                        JSONObject json = new JSONObject(resultStr);
                        int code = json.optInt("code");
                        msg = json.optString("msg");
                        if (code != 0) {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "error：后台接口属性code不为0，但属性msg为空值";
                            }
                            // Here onError receives the backend's code, not the HTTP status, with
                            // msg as the exception message.
                            callbackError(callback, response, code, new Exception(msg));
                            callbackAfterDone(false,callback);
                            return;
                        }
                        // JSONObject.opt returns JSONObject.NULL for a JSON null, and its
                        // toString() is "null", so a null data field lands in the else branch like
                        // an absent one.
                        Object data = json.opt("data");
                        if (data != null && !"null".equals(data.toString())) {
                            if ("null".equals(data.toString())) {
                                resultStr = null;
                            } else {
                                // Nested objects or arrays are re-serialized to JSON text for
                                // Gson; a string value becomes its plain contents.
                                resultStr = data.toString();
                            }
                        }else {
                            // An absent or null data field is accepted only when the callback asks
                            // for String; then onSuccess receives a null result.
                            resultStr = null;
                            if (callback.mType != String.class) {
                                callbackError(callback, response, new Exception("error：后台接口属性code为0，但属性data为空值"));
                                callbackAfterDone(false,callback);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log("request response catch, " + e);
                    }
                    try {
                        bos.close();
                    } catch (Exception e) {
                    }

                    // The MD5 is taken over the extracted data text, not the whole envelope, and
                    // stays null when there is no data.
                    String md5 = null;
                    if(resultStr != null){
                        md5 = StringUtil.getMd5(resultStr);
                    }
                    // String callers receive the data text unparsed, possibly null; the blocking
                    // syncRequest substitutes "" instead.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, request, response, resultStr ,msg ,md5);
                        callbackAfterDone(true,callback);
                    }else {
                        try {
                            Object obj  = mGson.fromJson(resultStr, callback.mType);
                            callbackSuccess(callback, request, response, obj ,msg ,md5);
                            callbackAfterDone(true,callback);
                        }catch (JsonParseException e){
                            // Gson failures reach onError with the HTTP status code, which is
                            // usually 200 on this path.
                            callbackError(callback, response, e);
                            callbackAfterDone(false,callback);
                        }
                    }

                }else {
                    // Non-2xx status: onError gets the HTTP code and a new empty Exception,
                    // substituted in callbackError for the null passed here.
                    callbackError(callback,response,null);
                    callbackAfterDone(false,callback);
                }
            }
        });
        // Registers the call under its tag so cancelCall can find it; tags that are null are
        // skipped by putCall.
        this.putCall(tag,mCall);
    }

    /**
     * 同步请求
     */
    private boolean syncRequest(Request request,Object tag, BaseCallback callback) {
        // Blocking core behind the callback-style syncGet, syncPost and syncPut. It uses the same
        // envelope rules as request(), but calls the callback directly on the calling thread,
        // shows no dialog, and returns true only after onSuccess has been called.
        callback.onBeforeRequest(request);
        Call mCall = mHttpClient.newCall(request);
        this.putCall(tag,mCall);
        try {
            Response response = mCall.execute();
            removeCall(tag,mCall);
            callback.onResponse(response);
            if (response.isSuccessful()) {
                // string() reads the whole body into memory, without the 4 MB limit that request()
                // applies.
                String resultStr = response.body().string();
                String msg = "";
                try {
                    JSONObject json = new JSONObject(resultStr);
                    int code = json.optInt("code");
                    msg = json.optString("msg");
                    if (code != 0) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "error：后台接口属性code不为0，但属性msg为空值";
                        }
                        callback.onError(response, code, new Exception(msg));
                        return false;
                    }
                    Object data = json.opt("data");
                    if (data != null && !"null".equals(data.toString())) {
                        if ("null".equals(data.toString())) {
                            resultStr = null;
                        } else {
                            resultStr = data.toString();
                        }
                    }else {
                        resultStr = null;
                        if (callback.mType != String.class) {
                            // Unlike the asynchronous path, the code reported here is the
                            // envelope's code (0), not the HTTP status.
                            callback.onError(response, code, new Exception("error：后台接口属性code为0，但属性data为空值"));
                            return false;
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log("syncRequest response catch, " + e);
                }
                String md5 = null;
                if(resultStr != null){
                    md5 = StringUtil.getMd5(resultStr);
                }
                if (callback.mType == String.class) {
                    // A null data result is turned into "" for String callers.
                    callback.onSuccess(request, response, resultStr == null ? "":resultStr ,msg ,md5);
                } else {
                    try{
                        Object o = mGson.fromJson(resultStr, callback.mType);
                        callback.onSuccess(request, response, o ,msg ,md5);
                    }catch (JsonParseException e){
                        // Gson failures are reported with code 0.
                        callback.onError(response,0,e);
                        return false;
                    }
                }
            } else {
                // Non-2xx responses report the HTTP status with a fixed message.
                callback.onError(response, response.code(), new Exception("error：状态码错误"));
                return false;
            }
        } catch (IOException e) {
            removeCall(tag,mCall);
            callback.onFailure(request, e);
            return false;
        }finally {
            // Runs on every exit; removeCall ignores a call that is no longer listed, so removing
            // it again here has no effect.
            removeCall(tag,mCall);
        }
        return true;
    }

    /**
     * Exception-based variant for the typed sync methods: returns the data field as String or
     * parsed T, and otherwise throws. Unlike syncRequest, a body that is not JSON is not
     * tolerated, because the inner catch logs the exception and rethrows it.
     */
    private <T> T syncRequest2(Request request , Object tag,Type typeOfT)throws Exception {
        Call mCall = mHttpClient.newCall(request);
        this.putCall(tag,mCall);
        try {
            Response response = mCall.execute();
            removeCall(tag,mCall);
            if (response.isSuccessful()) {
                String resultStr = response.body().string();
                try {
                    JSONObject json = new JSONObject(resultStr);
                    int code = json.optInt("code");
                    if (code != 0) {
                        String message = json.optString("msg");
                        // Backend code 903 is raised as HttpSecurityException carrying the code,
                        // so callers can tell it apart from other backend errors, which are plain
                        // Exceptions.
                        if(code==903)
                        {
                            throw new HttpSecurityException(new Exception(message), code);
                        }
                        // A msg equal to the text "null" is replaced with a fixed message; any
                        // other text, even an empty one, becomes the exception message.
                        if (message == null || "null".equals(message)) {
                            throw new Exception("error：后台接口属性code不为0，但属性msg为空值");
                        } else {
                            throw new Exception(message);
                        }
                    }
                    Object data = json.opt("data");
                    if (data != null && !"null".equals(data.toString())) {
                        if ("null".equals(data.toString())) {
                            resultStr = null;
                        } else {
                            resultStr = data.toString();
                        }
                    }else {
                        resultStr = null;
                        if (typeOfT != String.class) {
                            throw new Exception("error：后台接口属性code为0，但属性data为空值");
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log("syncRequest response catch, " + e);
                    throw e;
                }
                String md5 = null;
                if(resultStr != null){
                    md5 = StringUtil.getMd5(resultStr);
                }
                if (typeOfT == String.class) {
                    // Unchecked cast; it holds because typeOfT is String.class on this branch, and
                    // the value may be null when data was missing.
                    return (T) resultStr;
                } else {
                    try{
                        T ret = mGson.fromJson(resultStr, typeOfT);
                        return ret;
                    }catch (JsonParseException e){
                        throw e;
                    }
                }
            } else {
                // Non-2xx status throws with the HTTP code appended to the message.
                throw new Exception("http响应码：" + response.code());
            }
        } catch (Exception e) {
            // Removes the call and rethrows every failure unchanged, including
            // HttpSecurityException and Gson's JsonParseException.
            removeCall(tag,mCall);
            throw e;
        }finally {
            removeCall(tag,mCall);
        }
    }

    /**
     * Enqueues the download without a progress dialog. Neither callback here posts onAfterDone, so
     * callers learn the outcome only from onSuccess, onError or onFailure.
     */
    private void requestDownload(final Request request , final String savePath,final Object tag , final BaseCallback callback) {
        callback.onBeforeRequest(request);
        final Call mCall = mHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeCall(tag,call);
                callbackFailure(callback,request,e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                removeCall(tag,call);
                if (response.isSuccessful()) {
                    try {
                        InputStream is = null;
                        if(response.body() != null){
                            is = response.body().byteStream();
                        }
                        if(is != null){
                            // Creates the file or truncates an existing one at savePath before
                            // writing the body in 1024-byte chunks.
                            FileOutputStream fos = new FileOutputStream(savePath);
                            byte[] buffer = new byte[1024];
                            int len ;
                            while( (len = is.read(buffer) ) != -1){
                                fos.write(buffer,0,len);
                            }
                            fos.flush();
                            fos.close();
                            is.close();
                            callbackSuccess(callback, request, response, null,null,null);
                        }else{
                            callbackError(callback,response,null);
                        }
                    }catch (Exception e){
                        // Any exception while writing, such as a path that cannot be opened, is
                        // reported as onError with the HTTP status and a new empty Exception.
                        callbackError(callback,response,null);
                    }
                }else {
                    callbackError(callback,response,null);
                }
            }
        });
        this.putCall(tag,mCall);
    }

    /**
     * Each callback* helper posts its own Runnable. The main-thread Handler runs posts in order,
     * so callers see onResponse, the result and onAfterDone in the order they were posted.
     */
    private void  callbackSuccess(final BaseCallback callback, final Request request , final Response response ,
                                  final Object obj, final String msg, final String md5) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(request,response,obj,msg,md5);
            }
        });
    }

    private void callbackError(final BaseCallback callback , final Response response , final Exception e) {
        callbackError(callback,response,null,e);
    }

    /**
     * A null code is replaced by the HTTP status and a null exception by an empty one, so onError
     * always receives both values.
     */
    private void callbackError(final BaseCallback callback , final Response response, final Integer code ,final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response,code == null ? response.code():code,e == null ? new Exception():e);
            }
        });
    }

    /**
     * Posts onFailure to the main thread; a null exception becomes an empty one.
     */
    private void callbackFailure(final BaseCallback callback , final Request request , final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request,e==null ? new Exception():e);
            }
        });
    }

    /**
     * Posts onResponse to the main thread, so it runs before any result callback posted afterwards
     * for the same call.
     */
    private void callbackResponse(final BaseCallback callback, final Response response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    private void callbackAfterDone(final boolean isSuccess,final BaseCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAfterDone(isSuccess);
            }
        });
    }

    /**
     * Every build*Request helper first passes the url through dealUrlPath, so the device code and
     * the HWG flag are applied to every method.
     */
    private Request buildPostRequest(String url,Object tag, Map<String,String> params,
                                     Map<String,String> headers,
                                     Object object,boolean isFormRequest) {
        String urlPath = dealUrlPath(url);
        return buildRequest(urlPath,tag, HttpMethodType.POST,params,headers,object,isFormRequest);
    }

    private Request buildPutRequest(String url,Object tag, Map<String,String> params,
                                    Map<String,String> headers,
                                    Object object,boolean isFormRequest) {
        String urlPath = dealUrlPath(url);
        return buildRequest(urlPath,tag, HttpMethodType.PUT,params,headers,object,isFormRequest);
    }

    private Request buildGetRequest(String url,Object tag, Map<String,String> headers) {
        String urlPath = dealUrlPath(url);
        // GET passes isFormRequest true and null params, but buildRequest creates no body for GET,
        // so both are ignored.
        return buildRequest(urlPath, tag,HttpMethodType.GET, null,headers,null,true);
    }

    private Request buildUploadRequest(String url,Object tag,List<Map<String,String>> params) {
        String urlPath = dealUrlPath(url);
        return buildMultipartRequest(urlPath, tag, params);
    }

    private String dealUrlPath(String url){
        //增加code参数
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for an unparseable url, so this line throws a
        // NullPointerException. The public methods catch it, and the typed sync methods pass it on
        // to their callers.
        String code = httpUrl.queryParameter("code");
        if(TextUtils.isEmpty(code)){
            code = DataProvider.getInstance().getDeviceId();
            String codeParams = "code="+code;
            if(url.contains("?")){
                url = url+"&"+codeParams;
            }else {
                url = url+"?"+codeParams;
            }
        }
        //增加_systemType参数
        String responderId = httpUrl.queryParameter("responderId");
        if(responderId!=null && isHWGResponder(responderId))
        {
            // Using "&" without checking is fine here: a responderId value means the url already
            // has a query part.
            url = url + "&"+_SYSTEM_TYPE+"="+SYSTEM_TYPE_HWG;
        }
        PlayerLogWriter.getLogWriter().log(url);
        Log.i(TAG,url);
        return url;
    }

    private Request buildRequest(String url,Object tag, HttpMethodType methodType,Map<String,String> params,
                                 Map<String,String> headers,
                                 Object object,boolean isFormRequest) {
        // Signed defaults are set first; header() replaces any earlier value with the same name,
        // so the caller's headers take precedence.
        Map<String,String> httpRequestHeader = getHttpRequestHeader();
        Request.Builder builder = new Request.Builder().url(url);
        for (String key : httpRequestHeader.keySet()) {
            builder.header(key,httpRequestHeader.get(key));
        }
        if(headers != null){
            for (String key : headers.keySet()) {
                builder.header(key,headers.get(key));
            }
        }
        if(tag != null )
        {
            // Stores the tag on the OkHttp Request as well; call tracking, however, uses the
            // separate tag argument passed to putCall.
            builder.tag(tag);
        }
        // POST and PUT build their body the same way: a form from params when isFormRequest is
        // true, otherwise Gson JSON from object.
        if(methodType == HttpMethodType.POST){
            RequestBody requestBody = null;
            if(isFormRequest){
                requestBody = builderFormData(params);
            }else {
                requestBody = builderJsonBody(object);
            }
            builder.post(requestBody);
        }else if(methodType == HttpMethodType.PUT){
            RequestBody requestBody = null;
            if(isFormRequest){
                requestBody = builderFormData(params);
            }else {
                requestBody = builderJsonBody(object);
            }
            builder.put(requestBody);
        }else if(methodType == HttpMethodType.GET){
            builder.get();
        }
        return builder.build();
    }

    private Request buildMultipartRequest(String url, Object tag, List<Map<String, String>> params) {
        Map<String,String> httpRequestHeader = getHttpRequestHeader();
        // Replaces the default application/json Content-Type in the freshly built header map
        // before the headers are copied.
        httpRequestHeader.put("Content-Type", "multipart/form-data");
        Request.Builder builder = new Request.Builder().url(url);
        for (String key : httpRequestHeader.keySet()) {
            // Uses addHeader, but the map's keys are unique, so each header is still added only
            // once.
            builder.addHeader(key,httpRequestHeader.get(key));
        }
        if(tag != null )
        {
            builder.tag(tag);
        }
        RequestBody requestBody = builderMultipartData(params);
        builder.post(requestBody);
        return builder.build();
    }

    /**
     * Adds each entry as a form field; a null map gives an empty form body.
     */
    private RequestBody builderFormData(Map<String,String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null){
            for (Map.Entry<String,String> entry : params.entrySet()) {
                builder.add(entry.getKey(),entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Builds a multipart/form-data body with one part per file map. Maps whose file does not exist
     * on disk are left out, so the upload may carry fewer parts than the list has entries.
     */
    private RequestBody builderMultipartData(List<Map<String,String>> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null){
            for (Map<String, String> map : params) {
                String name = map.get("name");
                String filename = map.get("filename");
                String filepath = map.get("filepath");
                String mediaType = map.get("mediaType");
                // A map without filepath makes the File constructor throw a NullPointerException,
                // which uploadFiles reports through onFailure.
                File file = new File(filepath);
                if(file.exists()){
                    RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType),file);
                    builder.addFormDataPart(name,filename,fileBody);
                }
            }
        }

        return builder.build();
    }

    private RequestBody builderJsonBody(Object object) {
        // Gson serializes the object into a UTF-8 JSON body; a null object is sent as the text
        // null.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),mGson.toJson(object));
    }

    enum HttpMethodType {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Groups calls by tag in a LinkedList under the shared lock. Calls with a null tag are never
     * stored, so cancelCall cannot reach them.
     */
    private void putCall(Object tag,Call call) {
        if(tag != null){
            synchronized (object){
                List<Call> callList = callsMap.get(tag);
                if(callList == null){
                    callList = new LinkedList<>();
                    callList.add(call);
                    callsMap.put(tag,callList);
                }else {
                    callList.add(call);
                }
            }
        }
    }

    /**
     * Drops the tag's entry once its list becomes empty, so finished tags do not stay in the map.
     */
    private void removeCall(Object tag,Call call) {
        if(tag != null){
            synchronized (object){
                List<Call> callList = callsMap.get(tag);
                if(callList != null){
                    callList.remove(call);
                    if(callList.size() == 0){
                        callsMap.remove(tag);
                    }
                }
            }
        }
    }

    /**
     * Static and shared by all requests; ConcurrentHashMap protects the map itself, while the
     * lists inside it are changed only while holding the object lock.
     */
    private static Map<Object,List<Call>> callsMap = new ConcurrentHashMap<>();
    /**
     * 取消request请求
     * @param tag 请求的tag
     */
    public static void cancelCall(Object tag) {
        // Cancels every call under the tag that is not already cancelled, then drops the entry.
        // OkHttp then sends each cancelled enqueued call to its onFailure, where removeCall finds
        // nothing left to remove.
        if(tag == null){
            return;
        }
        synchronized (object){
            List<Call> callList = callsMap.get(tag);
            if(callList != null){
                for (Call call : callList) {
                    if(!call.isCanceled()){
                        call.cancel();
                    }
                }
                callsMap.remove(tag);
            }
        }
    }

    private static boolean isHWGResponder(String responderId)
    {
        // Linear, exact and case-sensitive search through HWG_RESPONDERS.
        for (String s : HWG_RESPONDERS) {
            if(s.equals(responderId))
            {
                return true;
            }
        }
        return false;
    }

    // 动态添加http请求header头部信息
    public static Map<String, String> getHttpRequestHeader(){

        // Builds a new mutable map on every call. sign is the MD5 of device code + secret +
        // current epoch milliseconds as a decimal string. Example: code "A7", secret "k",
        // timestamps "123" gives md5("A7k123").
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        String timestamps = (new Date().getTime())+"" ;
        // Taken from ConfigurationManager.getPlayerDeviceId; the code query parameter in
        // dealUrlPath comes from DataProvider.getDeviceId instead.
        String code = ConfigurationManager.getPlayerDeviceId(applicationStateManager.getContext());
        String secret = StringUtil.isEmpty(tempSecretKey)?
                ConfigurationManager.getSecretKey(applicationStateManager.getContext()):
                tempSecretKey;
        String sign = StringUtil.getMd5(code + secret + timestamps);
        // An anonymous HashMap subclass, so the caller can change it, as buildMultipartRequest
        // does with Content-Type.
        Map<String, String> headers = new HashMap<String, String>() {{
            put("timestamps", timestamps);
            put("code", code);
            put("sign", sign);
            put("testSecret", "1");
            put("Content-Type", "application/json");
            put("tenant-id", "1");
        }};
        return headers;
    }
}
