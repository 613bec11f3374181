/*
 * Fetches access-card data for this device from the remote data routine and passes it to the
 * player window. The fetch is keyed by the device id from SystemService. Only a non-null,
 * non-empty reply is forwarded, through changeData, and counts as success. The result goes to the
 * observer and is also returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;

public class SynchronizeAccessCardAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // This waits for web readiness because the data comes through the remote data routine.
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
            ApplicationStateManager app = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            RoutineManager manager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);

            String deviceId = SystemService.getDeviceId(app.getContext());
            String xml = manager.getRemoteDataRoutine().getAccessCardInfo(deviceId);

            IPlayerWindow playerWindow =  app.getPlayerWindow();
            // A null or empty reply leaves the window unchanged and reports failure.
            if (xml != null && xml.length() != 0) {
                playerWindow.changeData(xml);
                success = true;
            }
            super.output(tag + ":sync AccessCard " + success);
        } catch(Exception e) {
            // Exceptions, including one from changeData, are logged and leave success false.
            // Because success is set only after changeData returns, a throw there is reported as a
            // failure.
            super.output("Exception in "+ this.tag +":"+e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }

        super.result(this, success);
        return success;
    }

}
