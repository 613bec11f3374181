/*
 * Downloads the device's complete face data set from the web data service, hands it to
 * FaceHelper.synchronizeFace, and posts the entries that failed back through respondGetFaceData.
 * prepare waits for the web service first. A shared failure counter makes the discard hooks give
 * up after the sixth failure.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.player.face.FaceHelper;
import cn.renleno.www.player.face.FaceUtil;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.routines.remote.PlayerService;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SynchronizeFaceDataBaseAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();
    private static final int FAIL_MAX = 5;
    /**
     * Shared by both discard hooks, so prepare and doWork failures add up toward FAIL_MAX.
     */
    private int failNum = 0;

    public SynchronizeFaceDataBaseAction() {
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            Context context = applicationStateManager.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            applicationStateManager.getPlayerWindow();
            String deviceId = SystemService.getDeviceId(context);
            String url = serverManager.getWebDataPageUrl();
            PlayerService playerService = new PlayerService(url);
            String rc = playerService.GetAllFaceDataByDeviceId(deviceId);
            ArrayList<String> failList;
            // A null download ends the run with false before any synchronisation or response.
            if (rc == null)
                return result;
            // synchronizeFace returns the entries it could not apply. They are serialised as a
            // JSON array, so an empty list becomes "[]", and sent back with the device id.
            failList = FaceHelper.getInstance().synchronizeFace(rc);
            String data = new Gson().toJson(failList);
            rc = playerService.respondGetFaceData(deviceId,data);
            FaceUtil.RespondModel respondModel = new Gson().fromJson(rc, FaceUtil.RespondModel.class);
            // The reply's content does not affect the result. Any run reaching this line reports
            // true, and only an exception, such as a malformed reply failing to parse, yields
            // false.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        // Reports the outcome of waitWebReady(5000).
        return ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).waitWebReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        // The first five failures return false and the sixth returns true, resetting the counter
        // to 0.
        boolean result = false;
        failNum++;
        if (failNum > FAIL_MAX) {
            failNum = 0;
            result = true;
        }
        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        // Counts on the same counter as prepare failures: two prepare failures plus four doWork
        // failures return true here.
        boolean result = false;
        failNum++;
        if (failNum > FAIL_MAX) {
            failNum = 0;
            result = true;
        }
        return result;
    }

}
