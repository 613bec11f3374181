/*
 * Fetches this device's record from the server by its device id and applies it locally: name sync,
 * the power, use-time, screen and restart schedules, the remark and the device code. doWork makes
 * a blocking GET whose callback fills the player field, and reports failure if no record arrives.
 * When the device code changes, the new code is stored, a toast is shown and the device reboots
 * about 5 seconds later. The outcome goes both to the result observer through super.result and to
 * the caller as the return value.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.base.db.PlayerModel;
import cn.renleno.www.models.base.dutytime.DutyTimeGroup;
import cn.renleno.www.models.base.vo.device.AppGetInfoRespVO;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.ToastUtil;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class GetPlayerInformationAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();
    /**
     * Written by the HTTP callback inside doWork. It is reset to null before each request so that
     * a record from an earlier run is never reused.
     */
    private PlayerModel player = null;
    /**
     * Static and shared by all instances; passed to SystemService.setPower. It stays true until a
     * run reaches the end of doWork without an exception.
     */
    public static boolean force = true;
    public GetPlayerInformationAction() {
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

            ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            RoutineManager routineManager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);

            Context context = applicationStateManager.getContext();
            ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);

            applicationStateManager.getPlayerWindow();

            String code = SystemService.getDeviceId(context);

            String addr = configurationManager.getWebUrl() + "/app-api/media/device/get-info-by-code";
            player = null;
            // The null check below reads player right after this call, so it depends on syncGet
            // running the callback before it returns. A null info leaves player null.
            OkHttpHelper.getInstance().syncGet(addr, null, new SimpleCallBack<AppGetInfoRespVO>() {
                @Override
                public void onSuccess(Request request, Response response, AppGetInfoRespVO info, String msg, String md5) {
                    if (info != null) {
                        player = PlayerModel.toPlayerModel(info);
                    }
                }
            });


            // Early exit: reports false to the observer and returns false.
            if (player == null) {
                super.output(tag + ":player==null; url=" + addr);
                super.output(tag + ":get player " + result);
                super.result(this, result);
                return result;
            }
            player.getAttributes();

            String name = player.getName();
            // A null name becomes empty so that the equals comparisons below cannot throw.
            if (name == null) {
                name = "";
            }

            super.output(tag + "name:" + name);

            String localPlayerName = configurationManager.getPlayerLocalName();
            String remotePlayerName = configurationManager.getPlayerRemoteName();

            //远程名字和本地名字相同,同步保存远程名字
            if (name.equals(localPlayerName)) {
                configurationManager.setPlayerRemoteName(name, context);
            } else {
                //远程名字和本地名字不同,云控端修改了名称
                // 云控端修改的名称和远程上次保存的一致,通知云控端修改
                if (name.equals(remotePlayerName)) {
                    // For example, with local name "A", saved remote name "B" and server name "B",
                    // this branch runs UpdatePlayerNameAction.doWork synchronously on this thread
                    // and ignores its result.
                    new UpdatePlayerNameAction().doWork();
                } else {
                    //远程名字和本地名字不同
                    // 云控端修改的名称和远程上次保存的也不一样,同步更改本地名称,不修改云控端名称
                    configurationManager.setPlayerLocalName(name, context);
                    configurationManager.setPlayerRemoteName(name, context);
                }
            }

            //设置开关机时间
            ArrayList<String> powerOnOffTimes = player.GetAttributeList("powerOnOff");
            DutyTimeGroup powerOnOffGroup = new DutyTimeGroup();
            powerOnOffGroup.setList(powerOnOffTimes);
            SystemService.setPower(powerOnOffGroup,force);

            //设置使用时间段
            try {
                ArrayList<String> useTimes = player.GetAttributeList("usetime");
                DutyTimeGroup useTimeGroup = new DutyTimeGroup();
                useTimeGroup.setList(useTimes);
                SystemService.setUSetTime(useTimeGroup);

            }
            catch (Exception e) {

            }
            //设置屏幕开关时间
            ArrayList<String> screenOnOffTimes = player.GetAttributeList("screenOnOff");
            DutyTimeGroup screenOnOffGroup = new DutyTimeGroup();
            screenOnOffGroup.setList(screenOnOffTimes);
            SystemService.setScreen(screenOnOffGroup);


            ArrayList<String> powerRestartTimes = player.GetAttributeList("powerRestart");
            DutyTimeGroup powerRestartGroup = new DutyTimeGroup();
            powerRestartGroup.setList(powerRestartTimes);
            SystemService.setPowerRestart(powerRestartGroup);

            //设置备注
            String remark = player.GetAttributeString("remark");
            configurationManager.setRemark(remark);

            String oldPlayerCode = configurationManager.getCode();
            // On a change, the new code is saved before the toast and the reboot thread are
            // scheduled.
            if (!StringUtil.equalsIgnoreNullOrEmpty(oldPlayerCode, player.getCode())) {
                configurationManager.setCode(player.getCode());
                // A toast needs the main thread; this runs on the action pool's worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(applicationStateManager.getContext(), "设备类型发生变动，设备即将重启");
                    }
                });
                // The reboot runs on its own thread after a 5000 ms sleep, so doWork can return
                // and the toast gets time to show.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            SystemService.reboot(applicationStateManager.getContext());
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }).start();
            }

            // Reached only when no step above threw.
            force = false;
            result = true;

            super.output(tag + ":get player " + result);
        } catch (InterruptedException ex) {
            throw ex;
        } catch (Exception ex) {
            super.output("Exception in " + tag + ":" + ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
        }
        super.result(this, result);


        return result;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
