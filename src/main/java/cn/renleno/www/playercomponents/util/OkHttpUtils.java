/*
 * Sends HTTP GET or POST requests built from a parameter map and a header map, all through one
 * shared OkHttp client. The async methods queue the call and hand the response to the caller's
 * Callback. The blocking methods wait and return the body text. Both paths build their Request
 * through buildRequest, which in turn uses buildRequestBuilder for the URL or form body and then
 * adds the headers.
 */
package cn.renleno.www.playercomponents.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    /**
     * A single static client is shared by every call, so connections and threads are pooled. Only
     * the connect timeout is set here, at 10 seconds.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    public static String httpGet(String url, Map<String,String> paras,Map<String,String> headersMap,Callback callback) {
        // The async variants always return "error" at once, because the result arrives only
        // through the callback.
        return  httpRequest(url,paras,headersMap,true,callback);
    }

    public static String httpPost(String url,  Map<String,String> paras,Map<String,String> headersMap,Callback callback) {
        return  httpRequest(url,paras,headersMap,false,callback);
    }
    public static String httpGetBlock(String url, Map<String,String> paras,Map<String,String> headersMap) {
        return  httpRequestBlock(url,paras,headersMap,true);
    }

    public static String httpPostBlock(String url,  Map<String,String> paras,Map<String,String> headersMap) {
        return  httpRequestBlock(url,paras,headersMap,false);
    }

    /**
     * Blocks until the response arrives, so it must run off the Android main thread. The body is
     * returned for every status code, not only 200 and 201. "error" is returned only when execute
     * or body reading throws IOException.
     */
    private static String httpRequestBlock(String url, Map<String,String> paras,Map<String,String> headersMap,boolean isGet){
        Request request = buildRequest(url,paras,headersMap,isGet);
        Call call = mOkHttpClient.newCall(request);
        String data;

            try {
                Response response = call.execute();
                if (response.code() == 200 || response.code() == 201) {
                    data = response.body().string();

                } else {
                    data = response.body().string();

                }
            } catch (IOException e) {
                e.printStackTrace();
                data = "error";
            }

        return data;
    }

    private static String httpRequest(String url, Map<String,String> paras,Map<String,String> headersMap,boolean isGet,Callback callback) {
        String data = "error";
        Request request = buildRequest(url,paras,headersMap,isGet);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
        return  data;
    }
    private static Request.Builder buildRequestBuilder(boolean isGet,  Map<String,String> paras,String url){
        Request.Builder builder = new Request.Builder();
        if(isGet){
            // Example: a base of "/p/" with {a:1, b:2} has its trailing slash removed, gets "?"
            // added, and becomes "/p?a=1&b=2". A base that already has "?x=1" becomes
            // "?x=1&a=1&b=2". Pair order follows the map's keySet order.
            StringBuffer paramString = new StringBuffer();
            if(paras != null) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (!url.contains("?")) {
                    url+="?";
                }
                int i = 0;
                for (String key : paras.keySet()) {
                    // A leading "&" is needed only when the URL already carries a query, that is,
                    // when it does not end in the "?" added above.
                    if (i == 0 && !url.endsWith("?")) {
                        paramString.append("&");
                    }
                    paramString.append(encodeParam(String.valueOf(key))).append("=").append(encodeParam(String.valueOf(paras.get(key))));
                    // The "&" goes between pairs only, so no separator trails the last one.
                    if (i != paras.size() -1) {
                        paramString.append("&");
                    }
                    i += 1;
                }
            }
            url +=paramString;
            builder.get().url(url);
        }else{
            // POST sends the parameters as a form body. FormBody.Builder.add does its own
            // encoding, so encodeParam is not used here.
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            if(paras != null) {
                for (String key : paras.keySet()) {
                    bodyBuilder.add(key, paras.get(key));
                }
            }
            RequestBody body = bodyBuilder.build();
            builder.post(body).url(url);
        }
        return builder;
    }
    /**
     * URL-encodes a single key or value, turning spaces into "+". UTF-8 is a charset the JVM must
     * support, so the fallback that returns the raw text is not reached in practice.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
    private static Request buildRequest(String url, Map<String,String> paras,Map<String,String> headersMap,boolean isGet){
        Request.Builder builder = buildRequestBuilder(isGet,paras,url);

        // addHeader appends rather than replaces, so any header the builder already held is kept
        // alongside the new one.
        if(headersMap != null) {//添加请求消息头
            for (String key : headersMap.keySet()) {
                builder.addHeader(key, headersMap.get(key));
            }
        }
        return builder.build();
    }



}
