/*
 * Tells other players on the network this terminal's current IP by queuing a UDP message of type
 * SW_SYNC_IP. The message carries the local PlayerInfo wrapped in a SyncRtcModel with a fresh id
 * and is serialized to JSON with GSON. Target addresses come from PlayerInfoDbHelper, and which
 * list is used depends on whether the local code is an RTC host terminal. syncPlayerInfo instead
 * passes the work to the SYNC_RTC_PLAYER_INFO action handler.
 */
package cn.renleno.www.player.manager.hospital;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.SyncRtcModel;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.serialization.GSONHelper;

import java.util.List;
import java.util.UUID;

/**
 * 对云播放器更新本机ip
 *
 */
public class PlayerIpInfoManager extends Manager {

    private static final String tag = PlayerIpInfoManager.class.getSimpleName();

    public PlayerIpInfoManager() {

    }

    /**
     * Does nothing when no local player info is bound. The toast appears only when a player window
     * exists, and it reports that the message was queued, not that it was delivered.
     */
    public void broadcastIpInfo() {
        ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        applicationStateManager.getContext();
        IPlayerWindow iPlayerWindow = applicationStateManager.getPlayerWindow();
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        List<String> ips;
        if (playerInfo != null) {
            // Each broadcast gets a new random UUID, so repeated calls produce distinct messages.
            SyncRtcModel syncRtcModel = new SyncRtcModel(
                    UUID.randomUUID().toString(), playerInfo);
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(
                    SessionDescriptionType.SW_SYNC_IP,
                    GSONHelper.getInstance().toJson(syncRtcModel));
            // The flag passed is the inverse of the host check: hosts ask for
            // selectBroadIps(false) and all other terminals ask for selectBroadIps(true).
            if (PlayerCode.isRtcHostTerminal(playerInfo.getCode())) {
                ips = PlayerInfoDbHelper.getInstance().selectBroadIps(false);
            } else {
                ips = PlayerInfoDbHelper.getInstance().selectBroadIps(true);
            }
            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription,
                    null);
            // Sending happens later inside UdpChannelClient; this call only adds the message to
            // its queue.
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
            if (iPlayerWindow != null) {
                iPlayerWindow.setToast("同步本机IP成功!");
            }

        }

    }

    public void syncPlayerInfo(){
        ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider
                .getManager(ManagerProvider.APPMANAGER);
        applicationStateManager.getContext();
        // Runs the registered handler synchronously with true and a null second argument; the
        // handler returned by getHandler is not null-checked.
        ActionManager.instance().getHandler(ActionManager.SYNC_RTC_PLAYER_INFO).handle(true,null);

    }

}
