/*
 * Adapts an AndServer request to PlayerController.sos. It takes the message converter stored as a
 * request attribute and reads the body only for methods that allow one. It converts that body into
 * a DeviceBusinessInfoDto and wraps the returned string in an ObjectView. The host given to the
 * constructor must be a PlayerController, because handle casts it on every call.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.DeviceBusinessInfoDto;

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

public final class PlayerControllerSosHandler extends MappingHandler {
    /**
     * Kept so handle can cast it to PlayerController; a host of any other type fails there with
     * ClassCastException.
     */
    private Object mHost;

    public  PlayerControllerSosHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest basicRequest, HttpResponse response) throws IOException {
        AndServer.getContext();
        String httpPath = basicRequest.getPath();
        HttpMethod httpMethod = basicRequest.getMethod();
        // The converter comes from a request attribute; if it is absent or not a MessageConverter,
        // the body is never parsed and the request ends in BodyMissingException.
        Object converterObj = basicRequest.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (converterObj != null && converterObj instanceof MessageConverter) {
            messageConverter = (MessageConverter) converterObj;
        }
        MultipartRequest multipartRequest = null;
        if (basicRequest instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) basicRequest;
        }
        RequestBody requestBody = null;
        // Methods that do not allow a body leave requestBody null, which also leads to
        // BodyMissingException below.
        if (httpMethod.allowBody()) {
            requestBody = basicRequest.getBody();
        }
        getPathVariable(httpPath);
        DeviceBusinessInfoDto deviceBusinessInfoDto = null;
        if (messageConverter != null && requestBody != null) {
            // The anonymous TypeWrapper subclass captures the generic type, so the converter is
            // told to build a DeviceBusinessInfoDto.
            Type inObjectType = new TypeWrapper<DeviceBusinessInfoDto>() {
            }.getType();
            InputStream stream = requestBody.stream();
            MediaType mediaType = requestBody.contentType();
            deviceBusinessInfoDto = messageConverter.convert(stream, mediaType, inObjectType);
        }
        // Covers three cases: no converter, a method without a body, and a converter that returned
        // null.
        if (deviceBusinessInfoDto == null) throw new BodyMissingException();
        String result;
        // Any exception thrown by sos is rethrown unchanged to the caller.
        try {
            result = ((PlayerController)mHost).sos(deviceBusinessInfoDto);
        } catch (Throwable throwable) {
            throw throwable;
        }
        return new ObjectView(true, result);
    }
}
