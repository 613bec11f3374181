/*
 * Builds a login record from the account, password, window number and floor in a JSON object. It
 * stores the record as GSON text in the government preferences, logging any failure instead of
 * throwing.
 */
package cn.renleno.www.player.manager.government;

import android.content.Context;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.government.LoginModel;
import cn.renleno.www.player.utils.preferences.government.GovernmentPreferences;
import cn.renleno.www.serialization.GSONHelper;

import org.json.JSONObject;

public class WindowManager {

    public static void setLogin(Context context, JSONObject loginObject){
        try {
            LoginModel loginModel = new LoginModel();
            // A null object still stores an empty LoginModel, which replaces any login saved
            // before.
            if (loginObject !=null){
                // getString throws JSONException when a key is missing. The exception is caught,
                // so nothing is saved unless all four keys are present.
                loginModel.setAccount(loginObject.getString("account"));
                loginModel.setPassword(loginObject.getString("password"));
                loginModel.setWinnum(loginObject.getString("winnum"));
                loginModel.setFloor(loginObject.getString("floor"));
            }
            GovernmentPreferences.setLoginModel(context, GSONHelper.getInstance().toJson(loginModel));

        } catch (Exception e) {
            e.printStackTrace();
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
