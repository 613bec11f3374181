/*
 * Handles the login route: turns the request body into a UserModel and passes it, with the raw
 * request, to PlayerController.login. The converter comes from a request attribute and the body
 * only from methods that allow one. If either is missing, or conversion gives null,
 * BodyMissingException is thrown and login never runs. The controller's ResponseModel is returned
 * as the response object.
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
import java.util.Map;

public final class PlayerControllerLoginHandler extends MappingHandler {
    /**
     * The controller passed to the constructor; handle casts it to PlayerController on every
     * request, so any other host type fails with ClassCastException.
     */
    private Object mHost;

    public PlayerControllerLoginHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String __httpPath = request.getPath();
        HttpMethod __httpMethod = request.getMethod();
        // The framework stores the converter under this key; if it is absent or of another type,
        // __converter stays null and the body check below rejects the request.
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
        // When the method's allowBody() is false the body stays null, so such a request always
        // ends in BodyMissingException.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        UserModel __userModel = null;
        if (__converter != null && __body != null) {
            // The anonymous TypeWrapper subclass keeps the generic argument at runtime, telling
            // the converter to build a UserModel.
            Type __type = new TypeWrapper<UserModel>() {   }.getType();
            InputStream stream = __body.stream();
            MediaType mimeType = __body.contentType();
            __userModel = (UserModel) __converter.convert(stream,mimeType,__type);
        }
        // Covers three cases alike: no converter, no body, or a converter that returned null.
        if (__userModel == null) {
            throw new BodyMissingException();
        }

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            __result = __callback.login(request,__userModel);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag marks the ResponseModel as a REST result to be written as the body, not
        // resolved as a view.
        return new ObjectView(true, __result);
    }
}
