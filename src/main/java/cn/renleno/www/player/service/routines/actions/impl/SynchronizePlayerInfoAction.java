/*
 * Fetches the list of player devices for this device and code from the web server, and stores it
 * in PlayerInfoTable. When this device's own record changes, it publishes the new record to
 * DataProvider, refreshes the player window, and broadcasts IP info. prepare allows the run only
 * for terminals that PlayerCode.isRtcTerminal accepts, and only when the web side becomes ready
 * within five seconds. The result lives in a field that the success callback sets, and doWork
 * returns whatever that field holds when it finishes.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.models.hospital.playerinfo.InterfacePlayerInfos;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.hospital.PlayerIpInfoManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class SynchronizePlayerInfoAction extends ActionBase {

    private String tag = this.getClass().getSimpleName();
    /**
     * A field rather than a local so that the anonymous callback can set it.
     */
    private boolean result = false;

    @Override
    public boolean doWork() throws InterruptedException {
        // Cleared at the start of each run so that a value from an earlier run does not carry
        // over.
        result = false;
        try {
            ConfigurationManager config = (ConfigurationManager) ManagerProvider
                    .getManager(ManagerProvider.CONFIGMANAGER);

            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider
                    .getManager(ManagerProvider.APPMANAGER);
            RoutineManager manager = (RoutineManager) ManagerProvider
                    .getManager(ManagerProvider.ROUTINEMANAGER);

            Context context = application.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider
                    .getManager(ManagerProvider.SERVERMANAGER);

            // May be null; it is checked before use in the callback.
            IPlayerWindow window = application.getPlayerWindow();

            String cpu = SystemService.getDeviceId(context);
            // The device id and the configured code are appended as query parameters.
            String url = config.getWebUrl() + "/wm-api/wm/device/getDevicesToCall?deviceId=" + cpu
                    + "&code=" + config.getCode();

            Log.d("44444", "同步==" + url);
            OkHttpHelper.getInstance().get(url, new SimpleCallBack<InterfacePlayerInfos>() {
                @Override
                public void onSuccess(Request request, Response response, InterfacePlayerInfos text, String msg, String code) {
                    // A null body leaves result false.
                    if (text != null) {
                        // Snapshot of the current local record, taken before the table is updated,
                        // so the comparison below sees the old and the new values.
                        PlayerInfo originPlayerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                        List<PlayerInfo> playerInfoList = text.getPlayerInfoList();
                        if (playerInfoList != null) {
                            // The whole list is written in one batch, then this device's record is
                            // read back by the DataProvider device id.
                            PlayerInfoTable.getInstance(context).inertOrUpdatePlayerInfoListBatch(playerInfoList);
                            PlayerInfo curPlayerInfo = PlayerInfoTable.getInstance(context).selectByDeviceId(DataProvider.getInstance().getDeviceId());

                            // Only a change detected by PlayerInfo.isPlayerInfoChange updates
                            // DataProvider, refreshes the window and broadcasts IP info. An
                            // unchanged record skips all three.
                            if (PlayerInfo.isPlayerInfoChange(originPlayerInfo, curPlayerInfo)) {
                                DataProvider.getInstance().setLocalPlayerInfo(curPlayerInfo);
                                if (window != null) {
                                    window.refreshPlayerInfo();
                                }
                                PlayerIpInfoManager playerIpInfoManager = (PlayerIpInfoManager) ManagerProvider.getManager(ManagerProvider.PLAYERIPINFOMANAGER);
                                playerIpInfoManager.broadcastIpInfo();
                            }
                        }
                        // Set for any non-null body, even when the list inside is null.
                        SynchronizePlayerInfoAction.this.result = true;
                    }
                }
            });
            // Both this output and the returned value show result as it stands now. It is true
            // only if onSuccess has already run.
            super.output(tag + ":load avc player info" + result);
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
        ConfigurationManager config = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        String code = config.getCode();
        boolean isNeed = PlayerCode.isRtcTerminal(code);
        return (isNeed && ((ServerManager) ManagerProvider
                .getManager(ManagerProvider.SERVERMANAGER))
                .waitWebReady(1000 * 5));
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
