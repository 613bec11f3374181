/*
 * Handles the screencap-degree route: turns the request body into a ModifyScreencapDegreeModel and
 * passes only that model to PlayerController.modifyScreencapDegree. The converter comes from a
 * request attribute, and the body is read only when the HTTP method allows one. If there is no
 * converter or no body, or conversion yields null, BodyMissingException is thrown before the
 * controller runs. The ResponseModel it returns becomes the response object.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.ModifyScreencapDegreeModel;
import cn.renleno.www.player.web.model.ResponseModel;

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

public final class PlayerControllerModifyScreencapDegreeHandler extends MappingHandler {
    /**
     * Controller instance held for dispatch; it is cast to PlayerController in handle, so it must
     * be one.
     */
    private Object mHost;

    public PlayerControllerModifyScreencapDegreeHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String __httpPath = request.getPath();
        HttpMethod __httpMethod = request.getMethod();
        // If this attribute holds no MessageConverter, the body cannot be decoded and the request
        // is rejected further down.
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
        // For a method whose allowBody() is false, __body stays null and conversion is skipped.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        ModifyScreencapDegreeModel __modifyScreencapDegreeModel = null;
        if (__converter != null && __body != null) {
            // Capturing the type through a TypeWrapper subclass keeps the generic argument, so the
            // converter knows to produce a ModifyScreencapDegreeModel.
            Type __type = new TypeWrapper<ModifyScreencapDegreeModel>() {   }.getType();
            InputStream stream = __body.stream();
            MediaType mimeType = __body.contentType();
            __modifyScreencapDegreeModel = (ModifyScreencapDegreeModel) __converter.convert(stream,mimeType,__type);
        }
        // The controller is never called with a null model; a missing converter, a missing body or
        // a null conversion result all end here.
        if (__modifyScreencapDegreeModel == null) {
            throw new BodyMissingException();
        }

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            // Unlike login, the raw request is not forwarded; the controller sees only the parsed
            // model.
            __result = __callback.modifyScreencapDegree(__modifyScreencapDegreeModel);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag returns the ResponseModel as a REST body rather than a view.
        return new ObjectView(true, __result);
    }
}
