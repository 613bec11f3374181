/*
 * Handles the logout route by passing the raw request to PlayerController.logout and returning its
 * ResponseModel as the response object. The converter, body and path variables are read the same
 * way as in the body-bound handlers, but logout receives only the request, so a body is never
 * required. Whatever logout needs, such as headers or session data, must come from that request.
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

public final class PlayerControllerLogoutHandler extends MappingHandler {
    /**
     * Set once in the constructor and cast to PlayerController on each call; a host of another
     * type fails there.
     */
    private Object mHost;

    public PlayerControllerLogoutHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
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
        // The body is fetched only for methods that allow one, and nothing here depends on it
        // being present.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            // Any exception from logout passes straight back to the caller unchanged.
            __result = __callback.logout(request);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // Marked as a REST result so the ResponseModel is written as the response body.
        return new ObjectView(true, __result);
    }
}
