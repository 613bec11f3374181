/*
 * Sends the player's locally configured name to the web server for this device and, once the
 * server accepts it, records it as the remote name. doWork trims the local name and PUTs a request
 * containing the device id as the code plus the name. It takes the outcome from syncPut's return
 * value, then logs it, reports it through super.result and returns it.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.base.vo.device.AppUpdateDeviceNameReqVO;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

public class UpdatePlayerNameAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();

    @Override
    public boolean doWork() throws InterruptedException {

        boolean result = false;
        try {
            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            Context context = application.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            String deviceId = SystemService.getDeviceId(context);
            String name = config.getPlayerLocalName();
            // A null local name throws here; the catch block below logs it and the action reports
            // false.
            name = name.trim();
            super.output(tag + ":new name " + name);

            String url = config.getWebUrl();
            AppUpdateDeviceNameReqVO appUpdateDeviceNameReqVO =  new AppUpdateDeviceNameReqVO();
            appUpdateDeviceNameReqVO.setCode(deviceId);
            appUpdateDeviceNameReqVO.setName(name);

            // The callback body is empty, so success is taken only from syncPut's return value.
            result = OkHttpHelper.getInstance().syncPut(url + "/app-api/media/device/update-name", appUpdateDeviceNameReqVO, new SimpleCallBack<String>() {

                @Override
                public void onSuccess(Request request, Response response, String result, String msg, String md5) {}
            });

            if (result)//backup the new name after update succeeded
            {
                // Only reached on success, so a failed PUT leaves the stored remote name as it
                // was.
                config.setPlayerRemoteName(name, context);
            }
            super.output(tag + ":update name " + result);
        } catch (Exception ex) {
            super.output("Exception in " + tag + ":" + ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
        }
        // Runs on every path, including after an exception.
        super.result(this, result);

        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    /**
     * Always succeeds, so the PUT is attempted without waiting for the web side.
     */
    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
