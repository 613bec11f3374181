/*
 * Converts between objects and JSON through the Gson instance from GSONHelper.getMeetingGson(),
 * and builds ResponseModel envelopes for success and failure bodies.
 */
package cn.renleno.www.player.web.util;

import cn.renleno.www.player.web.model.ResponseModel;
import cn.renleno.www.serialization.GSONHelper;

import java.lang.reflect.Type;

public class JsonUtils {

    public static String successfulJson(Object body) {
        // A ResponseModel is serialized as it stands. Anything else, including null, is wrapped as
        // the secondObject of a new ResponseModel.
        if(body instanceof ResponseModel){
            return GSONHelper.getMeetingGson().toJson(body);
        }
        ResponseModel responseModel = new ResponseModel();
        responseModel.setSecondObject(body);
        return GSONHelper.getMeetingGson().toJson(responseModel);
    }


    public static String failedJson(int errorCode, String errorMessage) {
        ResponseModel responseModel = new ResponseModel();
        // For example, code 404 with message "not found" puts "code=404 message=not found" in
        // fourthObject.
        String errorBody = "code=" + errorCode + " message=" + errorMessage;
        responseModel.setFourthObject(errorBody);
        String body = GSONHelper.getMeetingGson().toJson(responseModel);
        return body;
    }


    public static String toJsonString(Object object) {
        return GSONHelper.getMeetingGson().toJson(object);
    }

    /**
     * T is inferred from the call site while Gson builds the object from type, so a mismatch
     * between the two shows up as ClassCastException where the result is assigned.
     */
    public static <T extends Object> T parseJson(String content, Type type) {
        return GSONHelper.getMeetingGson().fromJson(content, type);
    }
}
