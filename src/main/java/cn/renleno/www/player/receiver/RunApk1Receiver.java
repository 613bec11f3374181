/*
 * Relays its own broadcast action to RunApkService by copying the extras unchanged into a service
 * intent with the RUN_APK action. setPackage limits that intent to this app, which Android also
 * requires when a service is started by action alone from API 21 on.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

 public class RunApk1Receiver extends BroadcastReceiver {

	private final String ACTION_LOADING = "cn.renleno.www.player.receiver.RunApk1Receiver";

	private final String RUN_APK = "cn.renleno.www.player.service.RunApkService";


	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
		
		String action = intent.getAction();
		Bundle data = intent.getExtras();
		
		if (action.equals(ACTION_LOADING)) {

			// 发送到RunApkService服务
				
                    Intent newIntent=new Intent();  
                    newIntent.putExtras(data);
                    newIntent.setAction(RUN_APK);  
                    newIntent.setPackage(context.getPackageName());  
                    context.startService(newIntent);  

		}
	}

}
