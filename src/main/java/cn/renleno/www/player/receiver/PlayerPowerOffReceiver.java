/*
 * On a system shutdown broadcast, flushes the player logs, releases the UDP channel and stops the
 * WebRTC socket server, then sets the shared power on/off flag. Every broadcast is first noted in
 * the run log through PlayerPowerOnReceiver.log, whatever its action.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.renleno.www.constant.TVPlayerType;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;

import org.bradarex.apprtc.connection.MultiWebRtcSocketManager;

public class PlayerPowerOffReceiver extends BroadcastReceiver {

	public final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	private ConfigurationManager config;

	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
		String action = intent.getAction();
		try {
			// Logging failures are swallowed so they cannot stop the shutdown handling below.
			PlayerPowerOnReceiver.log("==cn.renleno.www.player.receiver.PlayerPowerOffReceiver.onReceive=="
					+ action, context);
		} catch (Exception e) {
		}
		if (action
				.equalsIgnoreCase(ACTION_SHUTDOWN)) {
			LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
            if(logManager!=null){
                // Pending entries are logged first and then all debug logs are written, so
                // buffered output reaches storage before power goes.
                logManager.log(null,null,false);
                logManager.writeAllDebugLog();
            }
            UdpChannelClient.getInstance().release();
            MultiWebRtcSocketManager.stopServer();
			try {
				TVPlayerType.PLAYER_POWERONOROFF = true;
			} catch (Exception e) {

			}

		}
	}

}
