/*
 * Defines a queued action that shows a reminder message on the player window, plus the handler
 * that queues it. prepare first waits on the server manager's web readiness with a 5000 timeout,
 * and discardWhenPrepareFailed returns true when that wait fails. doWork then parses the JSON text
 * into a RemindBean and passes it to the player window, but only on bed terminals.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.util.Log;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.serialization.GSONHelper;

public class FoGangMessageRemindAction extends ActionBase {
    private static final String TAG = FoGangMessageRemindAction.class.getSimpleName();
    /**
     * Raw JSON text from the handler, kept unparsed until doWork runs.
     */
    private String mMsgContent;

    public FoGangMessageRemindAction(String msgContent) {
        mMsgContent = msgContent;
    }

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
        Log.e(TAG,"FoGangMessageRemindAction doWork " + mMsgContent);
        PlayerLogWriter.getLogWriter().log("MessageRemindAction mMsgContent " + mMsgContent);
        // Any exception from the manager lookup, parsing or the window call is logged and
        // swallowed here.
        try {
            ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            RemindBean remindBean = GSONHelper.getMeetingGson().fromJson(mMsgContent, RemindBean.class);
            // The device code sets the path: bed terminals show the reminder, and every other type
            // only logs a note.
            if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
                // Gson yields null for empty input, so no window call is made then.
                if (remindBean != null) {
                    IPlayerWindow playerWindow = application.getPlayerWindow();
                    playerWindow.FoGangMessageRemind(remindBean);
                }
            } else {
                PlayerLogWriter.getLogWriter().log("MessageRemindAction 其他设备类型暂时不支持消息提醒");
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // Returns true even when parsing failed or nothing was shown.
        return true;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
