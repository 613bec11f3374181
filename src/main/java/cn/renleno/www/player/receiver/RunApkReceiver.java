/*
 * Relays one broadcast action to a service. On ACTION_LOADING it copies the incoming extras into a
 * new intent with the RUN_APK action, limits that intent to this app's package and starts the
 * service.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RunApkReceiver extends BroadcastReceiver {
    public static final String ACTION_LOADING = "cn.renleno.www.player.receiver.RunApkReceiver";
    private static final String tag = RunApkReceiver.class.getSimpleName();
    private static final String RUN_APK = "cn.renleno.www.player.service.RunApkService";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Bundle data = intent.getExtras();

        if (action.equals(ACTION_LOADING)) {

            Intent newIntent = new Intent();

            newIntent.putExtras(data);
            newIntent.setAction(RUN_APK);
            // Setting the package makes the service intent explicit, so it resolves only within
            // this app.
            newIntent.setPackage(context.getPackageName());
            context.startService(newIntent);
        }

    }

}
