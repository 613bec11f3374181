/*
 * Reports the screen on/off state to the web service. doWork asks the SWProvider content provider
 * for "screenstate" and parses the returned "info" text as the body of a JSON object. It takes its
 * "ScreenState" value, falling back to ScreenStateReceiver.sScreenOnOff when that value is "-1".
 * The value is then sent with the device id as JSON in a GET query. The request is asynchronous,
 * so its outcome is only logged.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.receiver.ScreenStateReceiver;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ReportScreenStateAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();
    /**
     * The first %s is the web base URL and the second is the GSON-serialized ScreenStateBean,
     * inserted as the content query value.
     */
    private static final String UNFORMAT_REPORT_SCREEN_URL = "%s/Services/DBService.asmx/SetScreenStateById?content=%s";


    @Override
    public boolean discardWhenDoWorkFailed() {
        // This action returns false here, while the other actions in this package return true.
        return false;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // This waits for web readiness rather than server readiness, since only the HTTP endpoint
        // is used.
        return serverManager.waitWebReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean success = false;
        try {

            ConfigurationManager manager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager app = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            Context context = app.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

            Bundle bundle = context.getContentResolver()
                    .call(Uri.parse("content://cn.renleno.provider.SWProvider"), "screenstate", null, null);
            if(bundle != null && !TextUtils.isEmpty(bundle.getString("info"))){
                // The provider returns the members without braces, so they are wrapped to form a
                // parseable JSON object. getString throws if "ScreenState" is absent, and that
                // lands in the catch with success false.
                JSONObject jsonObject = new JSONObject("{" + bundle.getString("info") + "}");

                //上报数据
                ScreenStateBean screenState = new ScreenStateBean();
                String deviceId = SystemService.getDeviceId(context);
                screenState.setDeviceId(deviceId);
                String data = jsonObject.getString("ScreenState");

                // "-1" from the provider is replaced by the state kept in ScreenStateReceiver.
                if(TextUtils.equals("-1",data)){
                    data = String.valueOf(ScreenStateReceiver.sScreenOnOff);
                }
                screenState.setScreenState(data);
                String json = GSONHelper.getMeetingGson().toJson(screenState);

                // The base is the web data page URL cut at its last '/'. For example "x/y/z"
                // becomes "x/y". With no '/' at all, nothing is sent.
                int index = serverManager.getWebDataPageUrlNotWait().lastIndexOf('/');
                if(index!=-1){
                    OkHttpHelper.getInstance().get(String.format(UNFORMAT_REPORT_SCREEN_URL,serverManager.getWebDataPageUrlNotWait().substring(0,index),json), new SimpleCallBack<String>() {
                        @Override
                        public void onFailure(Request request, Exception e) {

                            Log.e(tag,"SetScreenStateById onFailure "+e);
                        }

                        @Override
                        public void onSuccess(Request request, Response response, String t, String hash) {
                            Log.e(tag,"SetScreenStateById onSuccess "+t);
                        }

                        @Override
                        public void onError(Response response, int responseCode, Exception e) {
                            Log.e(tag,"SetScreenStateById onError "+e);
                        }
                    });
                }

                // success means a state was read and the request was built. It is set even when no
                // request was sent or the HTTP call later fails, because those outcomes only reach
                // the log callbacks.
                success = true;
            }

            super.output(tag + ":report ScreenState " + success);

        } catch(Exception e) {
            super.output("Exception in "+ this.tag +":"+e.toString());
            PlayerLogWriter.getLogWriter().log(e);
            Log.e(tag,e.toString());
        }

        super.result(this, success);
        return success;
    }

    /**
     * The fields are capitalized and have setters but no getters, so they are read only through
     * GSON serialization.
     */
    private static class ScreenStateBean{
        private String DeviceId;
        private String ScreenState;

        public void setDeviceId(String deviceId) {
            DeviceId = deviceId;
        }

        public void setScreenState(String screenState) {
            ScreenState = screenState;
        }
    }
}
