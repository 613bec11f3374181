/*
 * Declares resetting run parameters and building them as a JSONObject for a reload type.
 */
package cn.renleno.www.models.base.interfaces;

import org.json.JSONObject;

public interface IJsRunHandler {

    void resetJsRunFunctionParam();

    JSONObject buildJsRunFunctionParam(int reloadType);
}
