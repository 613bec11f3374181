/*
 * Downloads the system configuration for this device and applies it locally. prepare waits for the
 * web side to be ready, then doWork requests the config by device id. The callback writes the
 * returned entries to SystemConfigTable in one batch, re-initialises SystemConfigUtil, and pushes
 * a changed default SOS button style to SosEventManager. The result field, which only that
 * callback sets to true, decides what is logged, reported and returned.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.content.Context;

import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.models.hospital.playerinfo.InterfaceSystemConfig;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.SystemConfigTable;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import okhttp3.Request;
import okhttp3.Response;

public class SynchronizeSystemConfigAction extends ActionBase {
    private String tag = this.getClass().getSimpleName();
    /**
     * doWork and the response callback share this value, and a local variable could not be
     * assigned from inside the anonymous callback. doWork resets it to false at the start of each
     * run so that an earlier success does not carry over.
     */
    private boolean result = false;

    @Override
    public boolean doWork() throws InterruptedException {
        result = false;
        try {

            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            RoutineManager manager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);

            final Context context = application.getContext();
            final ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
            application.getPlayerWindow();
            String deviceId = SystemService.getDeviceId(context);
            String url = config.getWebUrl() + "/wm-api/wm/dictionary/getSystemConfig?DeviceId=" + deviceId;

            // The line after this call reads result in whatever state the callback has left it
            // when get returns.
            OkHttpHelper.getInstance().get(url,new SimpleCallBack<InterfaceSystemConfig>(){

                @Override
                public void onSuccess(Request request, Response response, InterfaceSystemConfig systemConfigs, String msg, String md5) {
                    // A null body or a null config list leaves result false and changes nothing
                    // that is stored.
                    if(systemConfigs!=null&&systemConfigs.getSystemConfig()!=null){
                        SystemConfigTable.getInstance(context).inertOrUpdateSystemConfigListBatch(systemConfigs.getSystemConfig());
                        // Re-initialised after the batch write and before getDefaultButtonStyle is
                        // called.
                        SystemConfigUtil.init();
                        SosButtonStyle defaultButtonStyle = SystemConfigUtil.getDefaultButtonStyle();
                        // The style is set only when one exists and it differs, by equals, from
                        // the current default, so an unchanged config does not reassign it.
                        if(defaultButtonStyle!=null&&!defaultButtonStyle.equals(SosEventManager.getInstance(context).getDefaultSosButtonStyle()))
                            SosEventManager.getInstance(context).setDefaultSosButtonStyle(defaultButtonStyle);
                        result = true;
                    }
                }
            });
            super.output(tag + ":load system config info" + result);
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

    /**
     * Succeeds only if the server manager reports the web side ready within the 5000 limit passed
     * to waitWebReady.
     */
    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        return serverManager.waitWebReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }
}
