/*
 * Publishes the device's power schedule to the web server as attributes. doWork turns each loaded
 * duty time into a powerOnOff attribute and each loaded use time into a usetime attribute. It then
 * updates the device's attribute group with them, or removes the powerOnOff group when there are
 * none.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.base.db.PlayerAttributeModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.util.ArrayList;

public class UpdateShutdownTimeAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();

    @Override
    public boolean doWork() throws InterruptedException {

        boolean result = false;
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            Context context = application.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

            String deviceId = SystemService.getDeviceId(context);

            PlayerAttributeModel model = null;
            ArrayList<PlayerAttributeModel> attrs = new ArrayList<>();

            PowerTimeManager manager = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
            // Creates one attribute per string, all with the same name, so several on/off times
            // become several powerOnOff entries.
            for (String oneDutyTime : manager.loadDutyTime().getStringList()) {
                model = new PlayerAttributeModel();

                model.setName("powerOnOff");
                model.setValue(oneDutyTime);

                attrs.add(model);
            }

            for (String usetime : manager.loadUsetDutyTime().getStringList()) {
                model = new PlayerAttributeModel();

                model.setName("usetime");
                model.setValue(usetime);

                attrs.add(model);
            }

            // The URL comes from ServerManager here, not from ConfigurationManager.
            String url = serverManager.getWebUrl();
            PlayerService service = new PlayerService(url);

            // Example: two duty times and one use time give three attributes and an update. No
            // entries of either kind lead to removing only the powerOnOff group.
            if (attrs.size() > 0)
                result = service.UpdateAttributeGroup(deviceId, attrs);
            else
                result = service.RemoveAttributeGroup(deviceId, "powerOnOff");

            super.output(tag + ":update shutdown time " + result);
        } catch (Exception ex) {
            super.output("Exception in " + tag + ":" + ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
        }
        // Reported and returned even after an exception; result is false if the failure came
        // before the service call set it.
        super.result(this, result);

        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    /**
     * Does not wait for the web side, so the service call runs straight away.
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
