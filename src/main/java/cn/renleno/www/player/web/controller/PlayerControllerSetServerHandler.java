/*
 * Handles the server-settings route that takes its input from request parameters rather than a
 * body. It reads serverIp, port, userName and password, replaces any that are missing or empty
 * with an empty string, and passes the four strings to PlayerController.setServer. The result,
 * held as a plain Object, is returned as the response object, and exceptions from setServer
 * propagate unchanged.
 */
package cn.renleno.www.player.web.controller;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public final class PlayerControllerSetServerHandler extends MappingHandler {
    /**
     * The controller instance; handle casts it to PlayerController for the setServer call.
     */
    private Object mHost;

    public PlayerControllerSetServerHandler(Object host, Mapping mapping, Addition addition,
                                            boolean isRest) {
        super(host, mapping, addition, isRest);

        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String __httpPath = request.getPath();
        HttpMethod __httpMethod = request.getMethod();
        Object tempConverter
                = request.getAttribute("http.message.converter");
        MessageConverter __converter = null;
        if (tempConverter != null && tempConverter instanceof MessageConverter) {
            __converter = (MessageConverter) tempConverter;
        }

        MultipartRequest __multipartRequest = null;
        if (request instanceof MultipartRequest) {
            __multipartRequest = (MultipartRequest) request;
        }

        RequestBody __body = null;
        if (__httpMethod.allowBody()) {
            // The body is fetched only for methods that allow one, but this route reads its values
            // from parameters, so no body is required.
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        // Each parameter is normalized the same way: null or empty becomes an empty string. For
        // example, a request with only serverIp and userName passes empty strings for port and
        // password, so setServer never receives null.
        String __serverIp = request.getParameter("serverIp");
        if (StringUtils.isEmpty(__serverIp)) {
            __serverIp = "";
        }
        // The port stays a string here; no numeric check or parsing happens before setServer.
        String __port = request.getParameter("port");
        if (StringUtils.isEmpty(__port)) {
            __port = "";
        }
        String __userName = request.getParameter("userName");
        if (StringUtils.isEmpty(__userName)) {
            __userName = "";
        }
        String __password = request.getParameter("password");
        if (StringUtils.isEmpty(__password)) {
            __password = "";
        }


        PlayerController __callback = (PlayerController) mHost;
        Object __result;
        try {
            // The arguments are passed in a fixed order: serverIp, port, userName, password.
            __result = __callback.setServer(__serverIp, __port, __userName, __password);
        } catch (Throwable throwable) {

            throw throwable;
        }


        // Marked as a REST result so the returned object is written as the response body.
        return new ObjectView(true, __result);
    }
}
