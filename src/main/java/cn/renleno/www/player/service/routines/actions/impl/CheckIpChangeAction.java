/*
 * On RTC terminals, compares the device's current local IP with the one seen on the previous run.
 * When it differs, announces the new address by broadcasting IP info, forcing the player-info sync
 * handler and refreshing the player window. The last address is kept in a static field, so every
 * instance shares it and it survives from one run to the next.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.text.TextUtils;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.hospital.PlayerIpInfoManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.ActionManager;

public class CheckIpChangeAction extends ActionBase {

    private String tag = getClass().getSimpleName();
    /**
     * Null until the first run, so the first doWork in a process always counts as a change and
     * sends every notification.
     */
    private static String localIp = null;

    @Override
    public boolean prepare() throws InterruptedException {
        ConfigurationManager configurationManager =
                (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String playerCode = configurationManager.getCode();
        boolean isNeed = PlayerCode.isRtcTerminal(playerCode);
        if (isNeed) {
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            isNeed = serverManager.waitWebReady(5000);
        }
        return isNeed;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            DataProvider dp = DataProvider.getInstance();
            String currentLocalIp = dp.getLocalIpAddress();

            boolean isSame = false;
            //如果ip为空
            if (!TextUtils.isEmpty(localIp)) {
                if (localIp.equals(currentLocalIp)) {
                    isSame = true;
                }
            }
            if (!isSame) {
                // Stored before notifying, so if a notification below throws, the next run sees no
                // change and does not announce again.
                localIp = currentLocalIp;
                //发送广播，通知
                //1、心搏包，
                //2、offlineService,
                //3、视频镜像服务
                PlayerIpInfoManager pm = (PlayerIpInfoManager)
                        ManagerProvider.getManager(ManagerProvider.PLAYERIPINFOMANAGER);
                pm.broadcastIpInfo();
                //发送同步播放器信息
                ActionManager.instance().getHandler(ActionManager.SYNC_RTC_PLAYER_INFO).handle(true,null);
                //播放器界面刷新信息
                ApplicationStateManager sm =
                        (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                IPlayerWindow pw = sm.getPlayerWindow();
                pw.refreshPlayerInfo();
                super.output(tag + ":local ip is changed, notice others... ");
            }
            // Reached both when the address changed and when it did not; only an exception leaves
            // the result false.
            result = true;
        } catch (Exception e) {
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        super.result(this, result);
        return result;
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
