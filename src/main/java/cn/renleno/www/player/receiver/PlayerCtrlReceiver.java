/*
 * Lets other components drive the current player window by broadcast, with the action string
 * choosing play, pause or stop.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;

public class PlayerCtrlReceiver extends BroadcastReceiver {
	
	public final static String ACTION_PLAY = "cn.renleno.action.play";
	public final static String ACTION_PAUSE = "cn.renleno.action.pause";
	public final static String ACTION_STOP = "cn.renleno.action.stop";
	
	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
		String action = intent.getAction();
		ApplicationStateManager manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
		// Both the manager and its window may be absent, for example before a player window
		// exists, and the broadcast is then dropped silently.
		if(manager == null)return;
		IPlayerWindow playerWindow = manager .getPlayerWindow();
		if(playerWindow == null)return;
		// Matching ignores case, and any other action falls through with no effect.
		if(ACTION_PLAY.equalsIgnoreCase(action)){
			playerWindow .play();
		}
		else if(ACTION_PAUSE.equalsIgnoreCase(action)){
			playerWindow .pause();
		}else if(ACTION_STOP.equalsIgnoreCase(action)){
			playerWindow .stop();
		}
	}

}
