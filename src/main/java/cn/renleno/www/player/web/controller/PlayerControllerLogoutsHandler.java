/*
 * Handles one mapped HTTP endpoint by turning the request body into a UserModel and passing it,
 * with the request, to PlayerController.logouts. A MessageConverter must be stored on the request
 * under the "http.message.converter" attribute, and the HTTP method must allow a body. Without
 * both, or if conversion yields null, the request fails before the controller runs. The
 * controller's ResponseModel comes back wrapped in an ObjectView for the framework to render.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.ResponseModel;
import cn.renleno.www.player.web.model.UserModel;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.error.BodyMissingException;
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
import com.yanzhenjie.andserver.util.MediaType;
import com.yanzhenjie.andserver.util.TypeWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public final class PlayerControllerLogoutsHandler extends MappingHandler {

    /**
     * The controller instance from registration; it is cast to PlayerController on every call, so
     * a host of another type fails with ClassCastException.
     */
    private Object mHost;

    public PlayerControllerLogoutsHandler(Object host, Mapping mapping, Addition addition, boolean methodNullable) {
        super(host, mapping, addition, methodNullable);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        
        String httpPath = request.getPath();
        
        HttpMethod httpMethod = request.getMethod();
        
        Object converter = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        // A missing attribute or an object of another type leaves the converter null, which later
        // forces BodyMissingException.
        if (converter != null && converter instanceof MessageConverter) {
            messageConverter = (MessageConverter) converter;
        }

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        RequestBody requestBody = null;
        // For methods whose allowBody() is false the body is never read, so those requests always
        // end in BodyMissingException.
        if (httpMethod.allowBody()) {
            requestBody = request.getBody();
        }
        
        getPathVariable(httpPath);
        
        UserModel userModelBody = null;
        if (messageConverter != null && requestBody != null) {
            // The anonymous TypeWrapper subclass keeps the generic target type UserModel at
            // runtime, so the converter knows what to build.
            Type requestType = new TypeWrapper<UserModel>() {}.getType();
            InputStream bodyStream = requestBody.stream();
            MediaType mediaType = requestBody.contentType();
            userModelBody = messageConverter.convert(bodyStream, mediaType, requestType);
        }

        // Reached when there is no converter, no body, or the converter returned null.
        if (userModelBody == null) {
            throw new BodyMissingException();
        }

        ResponseModel response2Return;
        try {
            response2Return = ((PlayerController) mHost).logouts(request,  userModelBody);
        } catch (Throwable e) {
            throw e;
        }
        
        return new ObjectView(true, response2Return);
    }
}
