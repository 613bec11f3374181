/*
 * Shows a reminder window parsed from a JSON message, choosing the TV or bed-terminal window by
 * the device code from DataProvider, then calls openhdmiandlvds. prepare waits up to 5000 ms on
 * waitWebReady, and both discard hooks return true. Other device types only get a log line.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.util.Log;

import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.hospital.BedRemindWindowManager;
import cn.renleno.www.player.manager.hospital.TvRemindWindowManager;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.serialization.GSONHelper;

public class MessageRemindAction extends ActionBase {

    private static final String TAG = MessageRemindAction.class.getSimpleName();
    private String mMsgContent;

    public MessageRemindAction(String msgContent) {
        this.mMsgContent = msgContent;
    }

    @Override
    public boolean prepare() throws InterruptedException {
        ServerManager serverManger = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        return serverManger.waitWebReady(5000);
    }

    @Override
    public boolean discardWhenPrepareFailed() {
        return true;
    }

    @Override
    public boolean doWork() throws InterruptedException {
        Log.e(TAG, "MessageRemindAction doWork " + mMsgContent);
        PlayerLogWriter.getLogWriter().log("MessageRemindAction mMsgContent " + mMsgContent);
        try {
            // Parse and window errors are caught and logged; doWork returns true in every case.
            RemindBean remindBean = GSONHelper.getMeetingGson().fromJson(mMsgContent, RemindBean.class);
            // The TV check comes first, so a code that passes both tests gets the TV window.
            if (PlayerCode.isPlayerTV(DataProvider.getInstance().getCode())) {
                TvRemindWindowManager.getInstance().showWindow(remindBean);
                SystemService.openhdmiandlvds(LauncherApplication.getAppContext());
            } else if (PlayerCode.isRtcBedTerminal(DataProvider.getInstance().getCode())) {
                BedRemindWindowManager.getInstance().showWindow(remindBean);
                SystemService.openhdmiandlvds(LauncherApplication.getAppContext());
            } else {
                PlayerLogWriter.getLogWriter().log("MessageRemindAction 其他设备类型暂时不支持消息提醒");
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return true;
    }

    @Override
    public boolean discardWhenDoWorkFailed() {
        return true;
    }
}
