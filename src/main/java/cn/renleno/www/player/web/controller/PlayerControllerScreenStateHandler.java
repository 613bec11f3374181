/*
 * Handles the screen-state query route by calling PlayerController.screenState and returning its
 * ResponseModel as the response object. No value from the request is passed on; the converter,
 * body and path lookups run but do not affect the call, so the request may come with or without a
 * body. Exceptions thrown by screenState are passed up as they are.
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

public final class PlayerControllerScreenStateHandler extends MappingHandler {
    /**
     * Host controller stored for dispatch and cast to PlayerController on each request.
     */
    private Object mHost;

    public PlayerControllerScreenStateHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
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
        // The body is read only for methods that allow one; the query does not depend on it.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            // Reads state through the controller without any request input, so repeated calls
            // differ only if that state changes.
            __result = __callback.screenState();
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The ResponseModel is sent as a REST result rather than resolved as a view.
        return new ObjectView(true, __result);
    }
}
