/*
 * Builds a JSON run parameter from the current network status, and resets that parameter.
 */
package cn.renleno.www.models.interfaces;

import org.json.JSONObject;

public interface IJsRunHandler {
    JSONObject buildJsRunFunctionParam(int currNetworkStatus);
    void resetJsRunFunctionParam();
}
