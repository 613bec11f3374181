/*
 * Wraps one shared OkHttp client so callers can send GET, form POST, JSON POST and file download
 * requests and get results through a BaseCallback. Each URL first passes through dealUrlPath,
 * which adds a DeviceId query parameter when it is missing and a _systemType=HWG flag for listed
 * responder ids; buildRequest then assembles the request. Asynchronous responses are read on
 * OkHttp's worker thread and unwrapped from an optional backend envelope
 * (isInterface/first/second/fourth). They are then converted to callback.mType with Gson and
 * delivered through a main-looper Handler. The synchronous path does the same work but calls back
 * on the caller's thread. Calls registered under a non-null tag are kept in a static map so
 * cancelCall(tag) can cancel them together, and each is removed from the map when it finishes.
 */
package cn.renleno.www.playercomponents.util.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.VirtualAssistUtils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 封装okhttp3
 */
public class OkHttpHelper {

    public static final String TAG = "OkHttpHelper";
    /**
     * Lazily created singleton returned by getInstance.
     */
    private static OkHttpHelper mInstance;
    private OkHttpClient mHttpClient;
    private Gson mGson;
    /**
     * Bound to the main looper, so every callbackXxx helper runs the callback on the UI thread.
     */
    private Handler mHandler;

    private final String _SYSTEM_TYPE = "_systemType";
    private final String SYSTEM_TYPE_HWG = "HWG";
    public static final String IS_INTERFACE_RESPONSE_MODEL = "ResponseModel";// 是否为后台接口标识
    /**
     * Shared lock for putCall, removeCall and cancelCall; the per-tag LinkedList values are not
     * thread-safe, so every read-modify-write of a list happens under this lock.
     */
    private static Object object = new Object();

    /**
     * Maps a request tag to its in-flight calls. Entries exist only while at least one call for
     * that tag is registered.
     */
    private static Map<Object, List<Call>> callsMap = new ConcurrentHashMap<>();

    // 这些responderId的请求会附加 _systemType=HWG 参数
    public static final String[] HWG_RESPONDERS = new String[]{"AndroidCall", "SelfHelp",
            "Clinic", "Drug", "HWG_Face", "InPati", "QueueHelp", "Schedule", "wardInfo",
            "ward"};

    /**
     * Chooses in buildRequest whether a body is attached (POST) or the request is a plain GET.
     */
    enum HttpMethodType {
        GET,
        POST
    }

    /**
     * Connections time out after 30 s, and reads and writes after 60 s. The Gson instance both
     * parses responses and serialises JSON request bodies.
     */
    private OkHttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        mHttpClient = builder.build();
        mGson = GSONHelper.getMeetingGson();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取OkHttpHelper实例
     */
    public static OkHttpHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops a second
        // instance when two threads both pass the first check before either enters the lock.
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
     * 异步的get请求
     */
    public void get(String url, BaseCallback callback) throws IllegalArgumentException {
        get(url, null, callback);
    }


    /**
     * 异步的get请求
     */
    public void get(String url, Object tag, BaseCallback callback) throws IllegalArgumentException {
        // Errors while building the request, such as a URL that HttpUrl.parse cannot read, are not
        // thrown. They reach the callback's onFailure on the main thread with a null request.
        try {
            Request request = buildGetRequest(url, tag);
            request(request, tag, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * 同步的get请求
     */
    public boolean syncGet(String url, Object tag, BaseCallback callback) throws IllegalArgumentException {
        // Blocks the calling thread. It returns true only if onSuccess was called. Build errors
        // call onFailure directly on the caller's thread, not through the Handler.
        boolean isSuccess = false;
        try {
            Request request = buildGetRequest(url, tag);
            isSuccess = syncRequest(request, tag, callback);
        } catch (Exception e) {
            callback.onFailure(null, e);
        }
        return isSuccess;
    }

    /**
     * 异步的get下载文件请求
     */
    public void download(String url, String savepath, Object tag, BaseCallback callback) throws IllegalArgumentException {
        // The file body is written to savepath by requestDownload. The tag lets cancelCall stop
        // the download.
        try {
            Request request = buildGetRequest(url, tag);
            requestDownload(request, savepath, tag, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * 异步的post请求, 默认使用表单形式请求
     */
    public void post(String url, Map<String, String> param, BaseCallback callback) throws IllegalArgumentException {
        // Passes a null tag, so these calls are never registered in callsMap and cancelCall cannot
        // reach them.
        try {
            Request request = buildPostRequest(url, null, param, null, true);
            request(request, null, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * 异步的post请求, 使用json形式请求
     */
    public void postJson(String url, Object object, BaseCallback callback) throws IllegalArgumentException {
        // The object is serialised with the shared Gson into an application/json body. Like post,
        // it uses no tag.
        try {
            Request request = buildPostRequest(url, null, null, object, false);
            request(request, null, callback);
        } catch (Exception e) {
            callbackFailure(callback, null, e);
        }
    }

    /**
     * 处理请求
     */
    private void request(final Request request, final Object tag, final BaseCallback callback) {
        // onBeforeRequest runs on the caller's thread before the call is queued.
        callback.onBeforeRequest(request);
        // The progress dialog appears only when the callback asks for it and supplies a Context.
        // Both OkHttp branches below dismiss it under the same condition.
        if (callback.isShowProgressDialog() && callback.getContext() != null) {
            SweetAlertUtil.getInstance().showProgressDialog(callback.getContext(), "正在加载数据中... ");
        }
        Call mCall = mHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback.isShowProgressDialog() && callback.getContext() != null) {
                    SweetAlertUtil.getInstance().dismissDialog();
                }
                // Unregisters the call before reporting, so a finished call is not left in
                // callsMap for cancelCall to find.
                removeCall(tag, call);
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback.isShowProgressDialog() && callback.getContext() != null) {
                    SweetAlertUtil.getInstance().dismissDialog();
                }
                removeCall(tag, call);
                // onResponse is posted for every HTTP response, successful or not, before the body
                // is read. It therefore runs before onSuccess or onError.
                callbackResponse(callback, response);
                if (response.isSuccessful()) {
                    InputStream inputStream = null;
                    final ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        inputStream = responseBody.byteStream();
                    } else {
                        callbackError(callback, response, new Exception("onResponse responseBody == null"));
                        return;
                    }
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The size check runs before each write, so the error fires only when another
                    // chunk arrives after the buffer has passed 1,048,576 bytes. For example,
                    // after 1025 full 1024-byte chunks the size is 1,049,600, and a 1026th chunk
                    // triggers the error.
                    int length, maxBytes = 1024 * 1024;
                    byte[] buffer = new byte[1024];
                    while ((length = inputStream.read(buffer)) != -1) {
                        if (outputStream.size() > maxBytes) {
                            callbackError(callback, response, new Exception("response.body().byteStream() max length is 1M bytes, it will happen to OOM"));
                            return;
                        }
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    String result = new String(outputStream.toByteArray(), "utf-8");
                    try {
                        // Bodies that are not a JSON object throw here. The exception is logged in
                        // the catch below, and the raw text goes on as result unchanged.
                        JSONObject json = new JSONObject(result);
                        Object isInterface = json.opt("isInterface");
                        Object first = json.opt("first");// false|错误 true|正确
                        // The envelope applies only when isInterface equals "ResponseModel" and
                        // first is present. If first is not a Boolean, the cast throws, the
                        // exception is logged, and the whole body is used.
                        if (isInterface != null && IS_INTERFACE_RESPONSE_MODEL.equals(isInterface.toString())
                                && first != null) {
                            if ((Boolean) first) {
                                Object second = json.opt("second");
                                // JSONObject.NULL and the string "null" both count as absent. For
                                // example,
                                // {"isInterface":"ResponseModel","first":true,"second":{"a":1}}
                                // turns result into {"a":1}. An absent second is accepted only
                                // when mType is String, in which case the whole envelope text is
                                // delivered.
                                if (second != null && second != JSONObject.NULL && !"null".equals(second)) {
                                    result = second.toString();
                                } else {
                                    if (callback.mType != String.class) {
                                        callbackError(callback, response, new Exception("error：后台接口属性first为true，但属性second为空值"));
                                        return;
                                    }
                                }
                            } else {
                                // When first is false the request always ends in onError. The
                                // message includes fourth when the server supplied one.
                                Object fourth = json.opt("fourth");
                                if (fourth != null && !"null".equals(fourth)) {
                                    callbackError(callback, response, new Exception("request response fourth onError, " + fourth.toString()));
                                    return;
                                } else {
                                    callbackError(callback, response, new Exception("error：后台接口属性first为false，但属性fourth为空值"));
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        ComponentLogWriter.getLogWriter().log("request response catch, " + e);
                    }
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                    // The digest is taken over the final text, after envelope unwrapping, and is
                    // passed to onSuccess beside the result.
                    String resultMd5 = null;
                    if (result != null)
                        resultMd5 = VirtualAssistUtils.getMd5(result);
                    // A String mType receives the text as-is. Any other type is parsed by Gson,
                    // and a JsonParseException turns into onError instead of onSuccess.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, request, response, result, resultMd5);
                    } else {
                        try {
                            Object resultObject = mGson.fromJson(result, callback.mType);
                            callbackSuccess(callback, request, response, resultObject, resultMd5);
                        } catch (JsonParseException e) {
                            callbackError(callback, response, e);
                        }
                    }
                } else {
                    // For non-2xx responses onError gets the HTTP status code and a null
                    // exception.
                    callbackError(callback, response, null);
                }

            }
        });
        // Registers the call under its tag so cancelCall can reach it. With a null tag putCall
        // does nothing.
        putCall(tag, mCall);
    }

    /**
     * Mirrors the envelope and Gson handling of request but runs on the caller's thread. Every
     * callback, including onResponse, is invoked directly, and the body is read with string() with
     * no size cap. The call is registered before execute, so cancelCall from another thread can
     * cancel it. Returns true only after onSuccess has run.
     */
    private boolean syncRequest(Request request, Object tag, BaseCallback callback) {
        boolean isSuccess = false;
        callback.onBeforeRequest(request);
        Call mCall = mHttpClient.newCall(request);
        putCall(tag, mCall);
        try {
            // 以下未判断返回数据长度(要设定maxBytes)
            Response response = mCall.execute();
            removeCall(tag, mCall);
            callback.onResponse(response);
            if (response.isSuccessful()) {
                String result = response.body().string();
                try {
                    JSONObject json = new JSONObject(result);
                    Object isInterface = json.opt("isInterface");
                    Object first = json.opt("first");// false|错误 true|正确
                    if (isInterface != null && IS_INTERFACE_RESPONSE_MODEL.equals(isInterface.toString()) && first != null) {
                        if ((Boolean) first) {
                            Object second = json.opt("second");
                            if (second != null && second != JSONObject.NULL && !"null".equals(second)) {
                                result = second.toString();
                            } else {
                                if (callback.mType != String.class) {
                                    callback.onError(response, response.code(), new Exception("error：后台接口属性first为true，但属性second为空值"));
                                    return isSuccess = false;
                                }
                            }
                        } else {
                            Object fourth = json.opt("fourth");
                            if (fourth != null && !"null".equals(fourth)) {
                                callback.onError(response, response.code(), new Exception("syncRequest response fourth onError, " + fourth.toString()));
                                return isSuccess = false;
                            } else {
                                callback.onError(response, response.code(), new Exception("error：后台接口属性first为false，但属性fourth为空值"));
                                return isSuccess = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log("syncRequest response catch, " + e);
                }
                String resultMd5 = null;
                if (result != null)
                    resultMd5 = VirtualAssistUtils.getMd5(result);
                if (callback.mType == String.class) {
                    callback.onSuccess(request, response, result, resultMd5);
                    isSuccess = true;
                } else {
                    try {
                        Object resultObject = mGson.fromJson(result, callback.mType);
                        callback.onSuccess(request, response, resultObject, resultMd5);
                        isSuccess = true;
                    } catch (JsonParseException e) {
                        callback.onError(response, response.code(), e);
                        return isSuccess = false;
                    }
                }
            } else {
                callback.onError(response, response.code(), null);
                return isSuccess = false;
            }
        } catch (IOException e) {
            removeCall(tag, mCall);
            callback.onFailure(request, e);
            return isSuccess = false;
        } finally {
            // removeCall does nothing if the call is already gone, so calling it again after the
            // earlier removals is harmless.
            removeCall(tag, mCall);
        }

        return isSuccess;
    }

    /**
     * 处理下载文件请求
     */
    private void requestDownload(Request request, final String savePath, final Object tag, final BaseCallback callback) {
        // Unlike request, this shows no progress dialog and never calls onResponse.
        callback.onBeforeRequest(request);
        Call mCall = mHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                removeCall(tag, call);
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeCall(tag, call);
                if (response.isSuccessful()) {
                    try {
                        InputStream inputStream = null;
                        if (response.body() != null) {
                            inputStream = response.body().byteStream();
                        }
                        if (inputStream != null) {
                            // FileOutputStream truncates an existing file at savePath, so the
                            // download replaces any earlier content.
                            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
                            int len;
                            byte[] buf = new byte[1024];
                            while ((len = inputStream.read(buf)) != (-1)) {
                                fileOutputStream.write(buf, 0, len);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStream.close();
                            // A download delivers no object and no digest, so onSuccess gets null
                            // for both.
                            callbackSuccess(callback, request, response, null, null);
                        } else {
                            callbackError(callback, response, null);
                        }
                    } catch (Exception e) {
                        // Any failure while writing, such as an unwritable path, reports onError
                        // with the response's code and a null exception. The cause is not passed
                        // on.
                        callbackError(callback, response, null);
                    }
                } else {
                    callbackError(callback, response, null);
                }
            }
        });
        putCall(tag, mCall);
    }

    /**
     * Posting to mHandler moves the callback from OkHttp's worker thread to the main thread. The
     * same holds for the three helpers below.
     */
    private void callbackSuccess(final BaseCallback callback, final Request request, final Response response, final Object obj, final String resultMd5) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(request, response, obj, resultMd5);
            }
        });
    }

    private void callbackError(final BaseCallback callback, final Response response, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // response.code() is read when the runnable runs on the main thread, so every
                // caller passes a response object.
                callback.onError(response, response.code(), e);
            }
        });
    }

    private void callbackFailure(final BaseCallback callback, final Request request, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    private void callbackResponse(final BaseCallback callback, final Response response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    /**
     * 构建post请求
     */
    private Request buildPostRequest(String url, final Object tag, Map<String, String> params, Object object, boolean isFormRequest) {
        // POST bodies never carry the DeviceId or _systemType values; dealUrlPath puts them in the
        // query string.
        url = dealUrlPath(url);
        return buildRequest(url, tag, HttpMethodType.POST, params, object, isFormRequest);
    }

    /**
     * 构建get请求
     */
    private Request buildGetRequest(String url, final Object tag) {
        url = dealUrlPath(url);
        return buildRequest(url, tag, HttpMethodType.GET, null, null, true);
    }

    private String dealUrlPath(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String deviceId = httpUrl.queryParameter("DeviceId");// deviceId用于标识设备
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
            String urlParmas = "DeviceId=" + deviceId;
            if (url.contains("?")) {
                url = url + "&" + urlParmas;
            } else {
                url = url + "?" + urlParmas;
            }
        }
        // The responderId must exactly match an entry in HWG_RESPONDERS, including case.
        String responderId = httpUrl.queryParameter("responderId");
        if (responderId != null && isHWGResponder(responderId)) {
            url = url + "&" + _SYSTEM_TYPE + "=" + SYSTEM_TYPE_HWG;
        }
        ComponentLogWriter.getLogWriter().log(url);
        Log.i(TAG, url);
        return url;
    }

    /**
     * 根据参数构建指定请求
     */
    private Request buildRequest(String url, final Object tag, HttpMethodType methodType, Map<String, String> params, Object object, boolean isFormRequest) {
        // GET requests carry no body, so any parameters must already be in the URL.
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        if (methodType == HttpMethodType.POST) {
            RequestBody requestBody = isFormRequest ? builderFormData(params) : builderJsonBody(object);
            builder.post(requestBody);
        } else if (methodType == HttpMethodType.GET) {
            builder.get();
        }
        return builder.build();
    }

    /**
     * 建立表单请求参数
     */
    private RequestBody builderFormData(Map<String, String> params) {
        // A null or empty map gives an empty form body, so the POST still goes out.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 建立json请求参数
     */
    private RequestBody builderJsonBody(Object object) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(object));
    }


    /**
     * The first call for a tag creates that tag's list. Later calls with the same tag are
     * appended, so one tag can group many concurrent requests.
     */
    private void putCall(Object tag, Call call) {
        if (tag != null) {
            synchronized (object) {
                List<Call> callList = callsMap.get(tag);
                if (callList == null) {
                    callList = new LinkedList<>();
                    callList.add(call);
                    callsMap.put(tag, callList);
                } else {
                    callList.add(call);
                }
            }
        }
    }


    /**
     * Drops the tag's entry once its list is empty, so callsMap holds only tags that still have
     * calls in flight.
     */
    private void removeCall(Object tag, Call call) {
        if (tag != null) {
            synchronized (object) {
                List<Call> callList = callsMap.get(tag);
                if (callList != null) {
                    callList.remove(call);
                    if (callList.size() == 0) {
                        callsMap.remove(tag);
                    }
                }
            }
        }
    }


    /**
     * Cancels each not-yet-cancelled call under the tag and drops the tag. Async calls then reach
     * their onFailure branch, where removeCall finds no list and does nothing.
     */
    public static void cancelCall(Object tag) {
        synchronized (object) {
            List<Call> callList = callsMap.get(tag);
            if (callList != null) {
                for (Call mCall : callList) {
                    if (!mCall.isCanceled()) {
                        mCall.cancel();
                    }
                }
                callsMap.remove(tag);
            }
        }
    }

    /**
     * Linear scan over the ten HWG_RESPONDERS entries that stops at the first exact match.
     */
    private static boolean isHWGResponder(String responderId) {
        boolean isHWG = false;
        for (String hwgResponder : HWG_RESPONDERS) {
            if (hwgResponder.equals(responderId)) {
                isHWG = true;
                break;
            }
        }
        return isHWG;
    }

}
