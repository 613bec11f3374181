/*
 * Turns each network connectivity broadcast into a NetWorkState event on the default EventBus. The
 * event carries true when the device reports a connection and false otherwise, so subscribers
 * learn of changes without registering receivers.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.renleno.www.player.services.eventbus.NetWorkState;
import cn.renleno.www.player.global.util.TerminalInfoUtil;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
         if(TerminalInfoUtil.isNetworkConnected(context)){
         	EventBus.getDefault().post(new NetWorkState(true));
         }else{
         	EventBus.getDefault().post(new NetWorkState(false));
         }
	}

}
