/*
 * Sends this device's scheduled screen on/off times to the server as a group of attributes named
 * "switch", keyed by the device id, or removes that group when no times are scheduled. prepare
 * waits up to 5000 ms for the server's web side first, and both discard hooks answer true. doWork
 * passes its outcome to super.result and also returns it. An interruption is rethrown before
 * either of those steps runs.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.base.db.PlayerAttributeModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import java.util.ArrayList;

/**
 * 更新定时开关屏数据
 */

public class UpdateScreenTimeAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();

    @Override
    public boolean doWork() throws InterruptedException {
        // Starts false, so any caught exception leaves the outcome as a failure.
        boolean result=false;
        try {
           ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);
            Context ctx = asm.getContext();
            ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            // The device id is the key under which the attribute group is updated or removed.
            String guid = SystemService.getDeviceId(ctx);

            ArrayList<PlayerAttributeModel> attrs = new ArrayList<PlayerAttributeModel>();
            PowerTimeManager powerTimeManager= (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
            // Each string in the duty-time list becomes one attribute, all with the same name. For
            // example, two scheduled times give two "switch" attributes with different values.
            for (String time : powerTimeManager.loadScreenDutyTime().getStringList()) {
                PlayerAttributeModel am = new PlayerAttributeModel();
                am.setName("switch");
                am.setValue(time);
                attrs.add(am);
            }

            String webDataPageUrl = sm.getWebDataPageUrl();
            PlayerService ps = new PlayerService(webDataPageUrl);
            // With no times, the group is removed by name instead of being updated with an empty
            // list.
            if (attrs.size() > 0) {
                result= ps.UpdateAttributeGroup(guid, attrs);
            } else {
                result=ps.RemoveAttributeGroup(guid, "switch");
            }
            super.output(tag + ":update shutdown time " + result);
        } catch (InterruptedException ex) {
            throw ex;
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
        ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // 5 * 1000 = 5000 ms is the longest wait for the web side to become ready.
        boolean webReady = sm.waitWebReady(5 * 1000);
        return webReady;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
