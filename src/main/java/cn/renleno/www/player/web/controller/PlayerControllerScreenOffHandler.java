/*
 * Handles the screen-off route by calling PlayerController.screenOff with no arguments and
 * returning its ResponseModel as the response object. The same converter, body and path lookups as
 * in the other handlers run first, but none of their values reaches the controller, so the request
 * needs no body. Exceptions from screenOff are rethrown as they are.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.ResponseModel;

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

import java.io.IOException;
import java.util.Map;

public final class PlayerControllerScreenOffHandler extends MappingHandler {
    /**
     * Controller passed in at construction and cast to PlayerController per request; a different
     * type fails with ClassCastException.
     */
    private Object mHost;

    public PlayerControllerScreenOffHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String __httpPath = request.getPath();
        HttpMethod __httpMethod = request.getMethod();
        Object tempConverter = request.getAttribute("http.message.converter");
        MessageConverter __converter = null;
        if (tempConverter != null && tempConverter instanceof MessageConverter) {
            __converter = (MessageConverter) tempConverter;
        }

        MultipartRequest __multipartRequest = null;
        if (request instanceof MultipartRequest) {
            __multipartRequest = (MultipartRequest) request;
        }

        RequestBody __body = null;
        // The body is read only when the method allows one; screenOff does not use it.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            // No request data is forwarded; the call acts only on the controller's side.
            __result = __callback.screenOff();
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag makes the ResponseModel the response body instead of a view name.
        return new ObjectView(true, __result);
    }
}
