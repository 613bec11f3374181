/*
 * Shared HTTP plumbing for the remote service classes, all aimed at the url given at construction.
 * requestObject and GenerateGetRequestUrl speak a class/method protocol: the target class name,
 * method name and a JSON array of arguments go as form fields of a POST or as query parameters of
 * a GET. The two request(Type, ...) overloads instead append a query string to url and send a POST
 * form or a GET. They then unwrap a ResponseModel envelope before parsing with GSON. Every request
 * opens its own AndroidHttpClient and closes it in finally, and every failure is logged and
 * returned as null rather than thrown.
 */
package cn.renleno.www.player.services.routines.remote;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.download.HttpGet;
import cn.renleno.www.serialization.GSONHelper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseRemoteService {
    /**
     * Base endpoint. The request methods copy it before appending query text, so a call never
     * changes it.
     */
    protected String url;

    /**
     * Returns true, so GenerateGetRequestUrl always builds a URL.
     */
    private static boolean hasLogin() {
        return true;
    }

    public BaseRemoteService(String url) {
        this.url = url;
    }

    /**
     * The result is null when the request fails, the body is empty, or GSON cannot parse it into
     * clazz; callers such as the Boolean wrappers turn that null into false.
     */
    protected <T> T requestObject(Class<T> clazz, String className,
                                  String method, Object... arguments) {
        try {
            String json = request(className, method, arguments);
            if (json == null || TextUtils.isEmpty(json))
                return null;
            else
                return GSONHelper.getInstance().fromJson(json, clazz);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        return null;
    }

    /**
     * Returns the raw body only for status 200; any other status or any exception gives null.
     */
    private String request(String className, String method,
                           Object... arguments) {
        HttpEntityEnclosingRequestBase httpRequest = null;
        AndroidHttpClient client = null;
        try {
            // All varargs become one JSON array in call order, e.g. ("dev1", attrs) becomes
            // ["dev1",[...]], so the server sees the arguments by position.
            String argumentsJson = GSONHelper.getInstance().toJson(arguments);

            // 建立一个NameValuePair数组，用于存储欲传送的参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("responderID", "common"));
            params.add(new BasicNameValuePair("class", className));
            params.add(new BasicNameValuePair("method", method));
            params.add(new BasicNameValuePair("arguments", argumentsJson));

            // 实例化HttpPost对象
            httpRequest = new HttpPost(url);
            // 添加请求参数到请求对象
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 发送请求并等待响应
            client = AndroidHttpClient.newInstance(className);
            // The client was created with the class name as its user-agent string; any status
            // other than 200 yields null.
            HttpResponse httpResponse = client.execute(httpRequest);
            // 若状态码为200，ok
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 读返回数据
                String strResult = EntityUtils.toString(httpResponse
                        .getEntity());
                return strResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        } finally {
            // Runs after the body has been read into a string, so aborting and closing only
            // release the connection; errors here are logged and do not change the returned value.
            try {
                if (httpRequest != null)
                    httpRequest.abort();
                if (client != null)
                    client.close();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * POST variant: map entries become form fields, urlParmas is joined onto url as a query, and
     * the body is unwrapped and parsed into typeOfSrc.
     */
    protected <T> T request(Type typeOfSrc, String urlParmas, Map<String, Object> map) {
        HttpEntityEnclosingRequestBase httpRequest = null;
        AndroidHttpClient client = null;
        try {
            // 建立一个NameValuePair数组，用于存储欲传送的参数
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (map != null) {
                for (String key : map.keySet()) {
                    // String values are sent as they are; any other value is sent as its GSON JSON
                    // text, so a list arrives as a JSON array in one field.
                    if (!(map.get(key) instanceof String)) {
                        params.add(new BasicNameValuePair(key, GSONHelper.getInstance().toJson(map.get(key))));
                    } else {
                        params.add(new BasicNameValuePair(key, (String) map.get(key)));
                    }
                }
            }
            // Joining rules, with url "/svc": "a=1" or "&a=1" gives "/svc?a=1". With url
            // "/svc?x=1" either gives "/svc?x=1&a=1". With url "/svc?" the text is appended
            // unchanged.
            String tempurl = url;
            if(!TextUtils.isEmpty(urlParmas)) {
                if(tempurl.endsWith("?")) {
                    tempurl += urlParmas;
                } else if(tempurl.contains("?")) {
                    if(urlParmas.startsWith("&")) {
                        tempurl += urlParmas;
                    } else {
                        tempurl += "&" + urlParmas;
                    }
                } else {
                    if(urlParmas.startsWith("&")) {
                        tempurl += "?" + urlParmas.substring(1);
                    } else {
                        tempurl += "?" + urlParmas;
                    }
                }
            }
            // 实例化HttpPost对象
            httpRequest = new HttpPost(tempurl);

            // 添加请求参数到请求对象
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 发送请求并等待响应
            client = AndroidHttpClient.newInstance("android");
            HttpResponse httpResponse = client.execute(httpRequest);
            // 若状态码为200，ok
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 读返回数据
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                if (TextUtils.isEmpty(strResult))
                    return null;

                // A body that is not a JSON object throws here and ends as null. Only bodies whose
                // isInterface is "ResponseModel" and that carry first are unwrapped; any other
                // JSON is parsed whole.
                JSONObject jsonObject = new JSONObject(strResult);
                Object isInterface = jsonObject.opt("isInterface");
                Object first = jsonObject.opt("first");
                if (isInterface != null && "ResponseModel".equals(isInterface.toString()) && first != null) {
                    // If first is false, fourth becomes the exception message, which is logged and
                    // gives null. If first is true, the body is replaced with second's text. A
                    // first that is not a Boolean fails the cast and also ends as null.
                    if ((Boolean) first == false) {
                        Object fourth = jsonObject.opt("fourth");
                        if (fourth != null && !"null".equals(fourth)) {
                            throw new Exception(fourth.toString());
                        } else {
                            throw new Exception("error：后台接口属性first为false，但属性fourth为空值");
                        }
                    } else {
                        Object second = jsonObject.opt("second");
                        if (second == null || "null".equals(second)) {
                            throw new Exception("error：后台接口属性first为true，但属性second为空值");
                        } else {
                            // E.g.
                            // {"isInterface":"ResponseModel","first":true,"second":{"flag":true}}
                            // leaves {"flag":true} to be parsed.
                            strResult = second.toString();
                        }
                    }
                }
                // The cast to T is unchecked: if typeOfSrc does not match what the caller assigns
                // the result to, the ClassCastException surfaces in the caller, outside this try.
                return (T) GSONHelper.getInstance().fromJson(strResult, typeOfSrc);
            } else {
                return null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        } finally {
            try {
                if (httpRequest != null)
                    httpRequest.abort();
                if (client != null)
                    client.close();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * GET variant with the same query joining and envelope handling as the POST one; it returns
     * null at once for a null type or an empty url.
     */
    protected <T> T request(Type typeOfSrc, String urlParmas) {
        AndroidHttpClient client = null;
        HttpEntityEnclosingRequestBase httpRequest = null;
        try {
            if (typeOfSrc == null || TextUtils.isEmpty(this.url))
                return null;
            String tempurl = this.url;
            if(!TextUtils.isEmpty(urlParmas)) {
                if(tempurl.endsWith("?")) {
                    tempurl += urlParmas;
                } else if(tempurl.contains("?")) {
                    if(urlParmas.startsWith("&")) {
                        tempurl += urlParmas;
                    } else {
                        tempurl += "&" + urlParmas;
                    }
                } else {
                    if(urlParmas.startsWith("&")) {
                        tempurl += "?" + urlParmas.substring(1);
                    } else {
                        tempurl += "?" + urlParmas;
                    }
                }
            }
            // The user agent is urlParmas, and HttpGet performs the request. Because of that,
            // httpRequest stays null and only the client is closed in finally.
            client = AndroidHttpClient.newInstance(urlParmas);
            HttpGet get = new HttpGet(client);
            String strResult = get.request(tempurl);
            if (TextUtils.isEmpty(strResult))
                return null;

            JSONObject jsonObject = new JSONObject(strResult);
            Object isInterface = jsonObject.opt("isInterface");
            Object first = jsonObject.opt("first");
            if (isInterface != null && "ResponseModel".equals(isInterface.toString()) && first != null) {
                if ((Boolean) first == false) {
                    Object fourth = jsonObject.opt("fourth");
                    if (fourth != null && !"null".equals(fourth)) {
                        throw new Exception(fourth.toString());
                    } else {
                        throw new Exception("error：后台接口属性first为false，但属性fourth为空值");
                    }
                } else {
                    Object second = jsonObject.opt("second");
                    if (second == null || "null".equals(second)) {
                        throw new Exception("error：后台接口属性first为true，但属性second为空值");
                    } else {
                        strResult = second.toString();
                    }
                }
            }
            return (T) GSONHelper.getInstance().fromJson(strResult, typeOfSrc);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        } finally {
            try {
                if (httpRequest != null)
                    httpRequest.abort();
                if (client != null)
                    client.close();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Builds a GET URL for the class/method protocol rather than sending anything; PlayerService
     * passes the result to its own GET helper.
     */
    protected String GenerateGetRequestUrl(String className, String method,
                                           Object... arguments) {
        if (!BaseRemoteService.hasLogin())
            return "";

        String argumentsJson = GSONHelper.getInstance().toJson(arguments);
        // Only the arguments JSON is URL-encoded; className and method are appended as given.
        argumentsJson = URLEncoder.encode(argumentsJson);
        StringBuilder params = new StringBuilder();
        params.append("responderID=common");

        params.append("&class=" + className);
        params.append("&method=" + method);
        params.append("&arguments=" + argumentsJson);

        String requestUrl = url;
        // E.g. url "/svc", class "PlayerService", method "M" and argument "d1" give
        // "/svc?responderID=common&class=PlayerService&method=M&arguments=" followed by the
        // encoded ["d1"].
        if (requestUrl.contains("?"))
            requestUrl += "&";
        else
            requestUrl += "?";

        requestUrl += params.toString();
        return requestUrl;
    }
}
