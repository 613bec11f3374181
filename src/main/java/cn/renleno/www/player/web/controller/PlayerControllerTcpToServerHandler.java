/*
 * Serves one mapped AndServer HTTP route by invoking tcpToServer() on the host controller and
 * handing back the ResponseModel it returns. The framework builds the handler with its host object
 * and mapping, then calls handle() once per request. The result is wrapped in an ObjectView for
 * the framework to write out as the response.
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
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;

import java.io.IOException;

public final class PlayerControllerTcpToServerHandler extends MappingHandler {

    /**
     * Kept as Object to match the base-class constructor. handle() casts it to PlayerController,
     * so a host of any other type fails with ClassCastException on the first request.
     */
    private Object mHost;

    public PlayerControllerTcpToServerHandler(Object host, Mapping mapping,
                                              Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String httpPath = request.getPath();
        HttpMethod httpMethod = request.getMethod();

        Object object = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (object != null && object instanceof MessageConverter) {
            converter = (MessageConverter) object;
        }

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        if (httpMethod.allowBody()) {
            request.getBody();
        }

        getPathVariable(httpPath);

        ResponseModel data = null;
        try {
            // Any exception from tcpToServer() is rethrown unchanged to the caller of handle(), so
            // no partial view is built.
            data = ((PlayerController) mHost).tcpToServer();
        } catch (Throwable throwable) {
            throw throwable;
        }
        // The model returned by the controller goes into the view as is, including null if the
        // controller returns null.
        return new ObjectView(true, data);
    }
}
