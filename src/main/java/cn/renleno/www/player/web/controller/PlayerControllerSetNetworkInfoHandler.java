/*
 * Handles the network-settings route: turns the request body into a NetworkModel and passes only
 * that model to PlayerController.setNetworkInfo. The converter is taken from a request attribute
 * and the body only from methods that allow one. If there is no converter or no body, or
 * conversion gives null, BodyMissingException is thrown and the controller is not reached. Its
 * ResponseModel becomes the response object.
 */
package cn.renleno.www.player.web.controller;

import cn.renleno.www.player.web.model.NetworkModel;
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

public final class PlayerControllerSetNetworkInfoHandler extends MappingHandler {
    /**
     * Controller instance given to the constructor; handle requires it to be a PlayerController.
     */
    private Object mHost;

    public PlayerControllerSetNetworkInfoHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        AndServer.getContext();
        String __httpPath = request.getPath();
        HttpMethod __httpMethod = request.getMethod();
        // The converter is looked up under this key; without a MessageConverter here the model
        // cannot be built and the request is rejected below.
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
        // Methods whose allowBody() is false leave __body null, so they never reach
        // setNetworkInfo.
        if (__httpMethod.allowBody()) {
            __body = request.getBody();
        }

        Map<String, String> __pathVariable = getPathVariable(__httpPath);

        NetworkModel __networkModel = null;
        if (__converter != null && __body != null) {
            // The TypeWrapper subclass keeps NetworkModel as the runtime target type for the
            // converter.
            Type __type = new TypeWrapper<NetworkModel>() {   }.getType();
            InputStream stream = __body.stream();
            MediaType mimeType = __body.contentType();
            __networkModel = (NetworkModel) __converter.convert(stream,mimeType,__type);
        }
        // Guarantees setNetworkInfo never gets a null model, whichever step failed above.
        if (__networkModel == null) {
            throw new BodyMissingException();
        }

        PlayerController __callback = (PlayerController) mHost;
        ResponseModel __result;
        try {

            // Only the parsed model is forwarded, not the request itself.
            __result = __callback.setNetworkInfo(__networkModel);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag returns the ResponseModel as a REST body.
        return new ObjectView(true, __result);
    }
}
