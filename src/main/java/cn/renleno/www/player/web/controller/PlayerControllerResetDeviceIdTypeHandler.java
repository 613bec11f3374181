/*
 * Serves one HTTP route by turning the request body into a ResetDeviceIdModel and passing it to
 * resetDeviceIdType on the host object given at construction. The decoding is done by the
 * MessageConverter stored in the request attribute "http.message.converter". The body is read only
 * for methods that allow one. If there is no converter or no body, or conversion yields null,
 * BodyMissingException is thrown before the controller runs. Otherwise the controller's
 * ResponseModel is returned wrapped in an ObjectView whose first argument is true.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.ResetDeviceIdModel;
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

public final class PlayerControllerResetDeviceIdTypeHandler extends MappingHandler {

    /**
     * handle casts this to PlayerController, so a host of any other type fails with
     * ClassCastException on the first request.
     */
    private Object mHost;
	public PlayerControllerResetDeviceIdTypeHandler(Object object, Mapping mapping, Addition addition, boolean isRest) {
		super(object, mapping, addition, isRest);
		mHost = object;
	}

	@Override
	public View handle(HttpRequest request, HttpResponse response) throws IOException {
	    AndServer.getContext();
	    String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter reqMsgConverter = null;
        // If the attribute is absent or of another type, the converter stays null and the request
        // is rejected below as having no body.
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            reqMsgConverter = (MessageConverter) messageConverter;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        RequestBody body = null;
        if (method.allowBody()) {
            body = request.getBody();
        }

        getPathVariable(path);
        ResetDeviceIdModel model = null;
        // The do/while(false) lets the null check leave early with break, which keeps model null.
        do {
            if (reqMsgConverter == null || body == null) break;
            // The anonymous TypeWrapper subclass hands the converter ResetDeviceIdModel as a
            // reflective Type.
            Type type = new TypeWrapper<ResetDeviceIdModel>() {
            }.getType();
            InputStream stream = body.stream();
            MediaType mimeType = body.contentType();
            @SuppressWarnings("unchecked")
            ResetDeviceIdModel param = (ResetDeviceIdModel)reqMsgConverter.convert(stream, mimeType, type);
            model = param;
        } while (false);
        if (model == null) {
            throw new BodyMissingException();
        }

        ResponseModel responseModel = null;
        ResponseModel result = null;
        try {
            result = ((PlayerController)mHost).resetDeviceIdType(model);
            responseModel = result;
        } catch (Throwable throwable) {
            throw throwable;
        }

        return new ObjectView(true, responseModel);
	}
}
