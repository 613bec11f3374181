/*
 * Converts between handler values and HTTP bodies for AndServer. A returned String is sent
 * unchanged as a plain text body, and any other value is wrapped by JsonUtils.successfulJson and
 * sent as JSON. Request bodies are read as text and parsed into the requested type.
 */
package cn.renleno.www.player.web.component;

import cn.renleno.www.player.web.util.JsonUtils;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class AppMessageConverter implements MessageConverter {

    @Override
    public ResponseBody convert(Object body, MediaType contentType) {
        if (body instanceof String) {
            return new StringBody(body.toString());
        }
        return new JsonBody(JsonUtils.successfulJson(body));
    }

    @Override
    public <T> T convert(InputStream body, MediaType contentType, Type type) throws IOException {

        Charset charset = contentType == null ? null : contentType.getCharset();
        // With no content type, or a content type without a charset, the body is read using
        // IOUtils' default charset.
        if (charset == null) {
            return JsonUtils.parseJson(IOUtils.toString(body),type);
        }
        return JsonUtils.parseJson(IOUtils.toString(body, charset),type);

    }
}
