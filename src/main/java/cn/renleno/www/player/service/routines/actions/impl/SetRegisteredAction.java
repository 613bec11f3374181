/*
 * Reports this player's registration state to the web server as a list of attributes. doWork
 * derives codes from the device id and the MAC and checks whether either is registered with
 * SoftValidate. It builds a "registered" attribute, plus "registercode" when registered. It then
 * sends the list through PlayerService to the server manager's web URL, keyed by the device id. An
 * exception leaves the result false; the outcome goes to ActionBase.result on both paths.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.base.db.PlayerAttributeModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;
import cn.renleno.www.validate.SoftValidate;

import java.util.ArrayList;

public class SetRegisteredAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();

    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
                    .getManager(1);
            Context context = application.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider
                    .getManager(8);

            ArrayList<PlayerAttributeModel> list = new ArrayList<PlayerAttributeModel>();

            SoftValidate si = SoftValidate.instance();
            // Codes are derived from both the device id and the MAC, so either one can prove
            // registration.
            String cpuId = SystemService.getDeviceId(context);
            String actCpu = si.getCode(cpuId);
            String mac = SystemService.getMAC(context);
            String actMac = si.getCode(mac);

            PlayerAttributeModel dto = new PlayerAttributeModel();
            dto.setName("registered");
            // The check for the MAC code runs only when the device id code is not registered,
            // because || short-circuits.
            boolean val = si.isRegistered(context, actCpu) || si.isRegistered(context, actMac);
            // Stored as the text "true" or "false".
            dto.setValue(String.valueOf(val));
            list.add(dto);
            // The registration code is sent only for a registered device; an unregistered one
            // reports just the false flag.
            if (val) {
                String code = si.getSignature(context);
                dto = new PlayerAttributeModel();
                dto.setName("registercode");
                dto.setValue(code);
                list.add(dto);
            }
            String url = serverManager.getWebUrl();
            PlayerService svc = new PlayerService(url);

            // The returned boolean of UpdateAttribute becomes the action's result.
            result = svc.UpdateAttribute(cpuId, list);
            super.output(tag + ":set registered " + result);
        } catch (Exception e) {
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        super.result(this, result);
        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        return true;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
