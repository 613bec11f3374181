/*
 * Applies an alarm message to the player window. The handler passes in the raw message text, and
 * doWork parses it as JSON into an AlarmMessageBean and hands it to the window's changeData.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.serialization.GSONHelper;

class SynchronizeUpdateAlarmMessageAction extends ActionBase {

    private static final String TAG = SynchronizeUpdateAlarmMessageAction.class.getSimpleName();

    /**
     * Raw text as passed to the constructor. A null or empty value skips all work in doWork.
     */
    private String alarmMessage;

    public SynchronizeUpdateAlarmMessageAction(String alarmMessage){
        this.alarmMessage = alarmMessage;
    }

    /**
     * Ready only once the server manager reports the web side ready within its 5000 limit.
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

    @Override
    public boolean doWork() throws InterruptedException {
        Log.e(TAG, "SynchronizeUpdateAlarmMessageAction doWork " + alarmMessage);

        // TextUtils.isEmpty treats null and empty alike, so neither reaches the parser.
        if(!TextUtils.isEmpty(alarmMessage)){
            // the alarm message arrives as JSON and is parsed straight into the bean
            try {
                AlarmMessageBean alarmMessageBean = GSONHelper.getInstance().fromJson(alarmMessage, AlarmMessageBean.class);
                ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
                IPlayerWindow playerHolder = application.getPlayerWindow();
                // With no player window, the parsed bean is dropped without any error.
                if (playerHolder != null) {
                    playerHolder.changeData(alarmMessageBean);
                }
            } catch (Exception e){
                // Parse failures and window failures are only logged here, and the method still
                // returns true below.
                PlayerLogWriter log = PlayerLogWriter.getLogWriter();
                log.log(e);
            }
        }
        // Always returns true, whether the message was applied, skipped or failed to parse.
        return true;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
