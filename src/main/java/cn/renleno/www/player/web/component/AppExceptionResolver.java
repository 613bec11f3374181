package cn.renleno.www.player.web.component;

import cn.renleno.www.player.web.util.JsonUtils;
import cn.renleno.www.player.web.util.Logger;

import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.util.StatusCode;

/**
 * Turns an error of a web console route into the failure JSON: the framework's own errors (no
 * route, wrong method, missing body ...) keep their status code, anything else is a 500.
 */
public class AppExceptionResolver implements ExceptionResolver {

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
        int statusCode;
        if (e instanceof BasicException) {
            statusCode = ((BasicException) e).getStatusCode();
        } else {
            statusCode = StatusCode.SC_INTERNAL_SERVER_ERROR;
            Logger.e(e);
        }
        response.setStatus(statusCode);
        response.setBody(new JsonBody(JsonUtils.failedJson(statusCode, e.getMessage())));
    }
}
