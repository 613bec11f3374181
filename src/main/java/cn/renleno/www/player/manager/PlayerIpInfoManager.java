/*
 * Sends this player's details to other RTC devices. broadcastIpInfo wraps the local PlayerInfo in
 * a SyncRtcModel with a random id, serializes it into an SW_SYNC_IP session description, and
 * queues it on UdpChannelClient for a list of target IPs. syncPlayerInfo instead runs the
 * SYNC_RTC_PLAYER_INFO action handler.
 */
package cn.renleno.www.player.manager;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.SyncRtcModel;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.serialization.GSONHelper;

import java.util.List;
import java.util.UUID;

public class PlayerIpInfoManager extends Manager {
    private static final String tag = PlayerIpInfoManager.class.getSimpleName();

    /***
     *
     * 播放器广播IP
     * 手动同步本机IP
     */
    public void broadcastIpInfo(){
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        asm.getContext();
        IPlayerWindow track = asm.getPlayerWindow();
        PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        // Without local player info, nothing is sent and no toast is shown.
        if (playerInfo!=null) {
            // Each broadcast gets a new UUID, so every sync message has its own id.
            SyncRtcModel syncRtcModel = new SyncRtcModel(UUID.randomUUID().toString(), playerInfo);
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SYNC_IP, GSONHelper.getInstance().toJson(syncRtcModel));
            List<String> broadcastIps=null;
            //判断当前登录设备是否是RTC主机终端
            if (PlayerCode.isRtcHostTerminal(playerInfo.getCode())) {
                // selectBroadIps receives false for an RTC host terminal and true for any other
                // player code.
                broadcastIps = PlayerInfoDbHelper.getInstance().selectBroadIps(false);
            }else {
                broadcastIps = PlayerInfoDbHelper.getInstance().selectBroadIps(true);
            }
            RtcMsgModel rtcMsgModel = new RtcMsgModel(broadcastIps, udpSessionDescription, null);
            // The message is only queued here, so the toast that follows reports queuing, not
            // delivery.
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
            if(track != null) {
                track.setToast("同步本机IP成功!");
            }
        }
    }


    /***
     * 同步播放器信息
     */
    public void syncPlayerInfo(){
        ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        asm.getContext();
        // Hands the whole sync to the SYNC_RTC_PLAYER_INFO handler, passing true and null.
        ActionManager.instance().getHandler(ActionManager.SYNC_RTC_PLAYER_INFO).handle(true,null);
    }
}
