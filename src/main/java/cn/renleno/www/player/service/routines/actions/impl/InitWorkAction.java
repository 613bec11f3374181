/*
 * Startup step that checks whether this device is registered with the server and, if not,
 * registers it through ReportPlayerInformationAction. It then fetches the websocket address. A
 * non-empty address is saved, passed to the command routine's restartIfNecessary, and marks HTTP
 * signing as working. The final result is reported to the observer and returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.renleno.www.constant.enums.OnlineState;
import cn.renleno.www.player.applicaton.HttpSecurityException;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.HttpSecurityManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;

import java.util.HashMap;
import java.util.Map;

public class InitWorkAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();
    /**
     * Bound to the main looper so the toast below is shown on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public InitWorkAction() {
    }

    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            // Starts as true so the later ANDs reduce it to the registration outcome.
            result = true;
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            Map<String, String> params = new HashMap<>();
            // The same params map carrying the device id is reused for both requests.
            params.put("code", SystemService.getDeviceId(applicationStateManager.getContext()));
            // The cast unboxes the response; a null body would throw here, reach the outer catch
            // and report false.
            boolean isRegisterd = (Boolean) OkHttpHelper.getInstance().syncGet(OkHttpHelper.dealGetUrl(configurationManager.getWebUrl() + "/app-api/media/device/is-register-device", params), null, Boolean.class);
            result = result && isRegisterd;
            if (isRegisterd) {
                configurationManager.setRegistered(applicationStateManager.getContext(), true);
                // A registered device that is not already ONLINE is set to OFFLINE; an existing
                // ONLINE state is left as is.
                if (serverManager.getOnlineState() != OnlineState.ONLINE) {
                    serverManager.setOnlineState(OnlineState.OFFLINE);
                }
            } else {
                configurationManager.setRegistered(applicationStateManager.getContext(), false);
                serverManager.setOnlineState(OnlineState.NO_REGISTER);
                ReportPlayerInformationAction action = new ReportPlayerInformationAction();
                // Registration runs inline on this thread, and its result gates the address
                // request below.
                boolean registered = action.doWork();
                result = result && registered;
                if (registered) {
                    configurationManager.setRegistered(applicationStateManager.getContext(), true);
                    if (serverManager.getOnlineState() != OnlineState.ONLINE) {
                        serverManager.setOnlineState(OnlineState.OFFLINE);
                    }
                }
            }

            if (result) {
                try {
                    String websocketAddress = (String) OkHttpHelper.getInstance().syncGet(OkHttpHelper.dealGetUrl(configurationManager.getWebUrl() + "/app-api/media/common/get-socket-address", params), null, String.class);
                    if (!TextUtils.isEmpty(websocketAddress)) {
                        configurationManager.setWsUrl(applicationStateManager.getContext(), websocketAddress);
                        RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                        routineManager.getCommandRoutine().restartIfNecessary(websocketAddress);
                        result = true;

                        //接口验签初始化成功
                        HttpSecurityManager.getInstance().setHttpSecurityOk(true);
                    } else {
                        result = false;
                        super.output("device socket address is empty ");
                    }
                } catch (Exception ex) {
                    // Any failure of the address request makes the result false, except in the 903
                    // case below.
                    result = false;
                    //设备缺失密钥
                    if (ex instanceof HttpSecurityException && 903 == ((HttpSecurityException) ex).getCode()) {

                        boolean nextKey = HttpSecurityManager.getInstance().checkNextKey();
                        if (!nextKey) {
                            super.output("设备缺失密钥，无法访问后台");
                            result=true;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(applicationStateManager.getContext(), "设备缺失密钥", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }

                }
            }

        } catch (Exception ex) {
            super.output("Exception in " + tag + ":" + ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
            result = false;
        }
        super.result(this, result);
        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
