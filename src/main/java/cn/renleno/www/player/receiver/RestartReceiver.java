/*
 * Reacts to package added or replaced broadcasts by matching the package name in the intent's data
 * URI against three fixed names, with a different follow-up for each. After this app itself
 * updates, it asks the receiver package to reset the player. After the receiver package updates,
 * it reports player info and may reboot the device. After the note app updates, it may launch that
 * app on certain terminal types. The first two paths also apply the shared USB power rule in
 * setUsbPowerState.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.playercomponents.helper.ReceiverIpcHelper;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PackageUtils;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;

/**
 * Handles added or replaced packages for three names: this app, cn.renleno.receiver and
 * com.iflytek.vflynote. Other packages do nothing.
 */
public class RestartReceiver extends BroadcastReceiver {
    private static final String TAG = RestartReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = context.getPackageName();// 自己的包名
        Uri packageUri = intent.getData();
        // For a package URI the scheme-specific part is the bare name, e.g.
        // package:cn.renleno.receiver yields cn.renleno.receiver.
        String packageName_r = packageUri.getSchemeSpecificPart();// 安装或卸载程序的包名
        // 在程序更新完成并重启后启动自己
        if ((
                action.equals(Intent.ACTION_PACKAGE_ADDED)
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED)
        ) && packageName_r.equals(packageName)) {
            Log.i("RestartReceiver", "renleno.intent.action.RESETPLAYER");
            Intent startIntent = new Intent("renleno.intent.action.RESETPLAYER");
            startIntent.putExtra("isNeedReboot", true);
            // The explicit component means only the SWReveiver class in cn.renleno.receiver
            // receives this broadcast, with isNeedReboot set to true.
            startIntent.setComponent(new ComponentName("cn.renleno.receiver", "cn.renleno.receiver.SWReveiver"));
            context.sendBroadcast(startIntent);
            setUsbPowerState();
        } else if ((
                action.equals(Intent.ACTION_PACKAGE_ADDED)
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED)
        ) && packageName_r.equals("cn.renleno.receiver")) {
            Log.i("RestartReceiver", "上报播放机属性");
            ActionManager.instance().getHandler(ActionManager.REPORT_PLAYER_INFO).handle(true, null);
            setUsbPowerState();
            // The flag is cleared with a synchronous write before rebooting, so a later update of
            // the receiver package does not trigger another reboot.
            if (SharedPreferencesHelper.getBoolean("pref_install_receiver_flag", "is_installing_receiver_by_player", false)) {
                SharedPreferencesHelper.putBooleanSync("pref_install_receiver_flag", "is_installing_receiver_by_player", false);
                SystemService.reboot(LauncherApplication.getAppContext());
            }
        } else if ((
                action.equals(Intent.ACTION_PACKAGE_ADDED)
                        || action.equals(Intent.ACTION_PACKAGE_REPLACED)
        ) && packageName_r.equals("com.iflytek.vflynote")) {
            Log.i(TAG, "讯飞安装或升级完成");

            // Launch happens only when the stored terminal code matches one of five PlayerCode
            // kinds and the package is installed; the code is fetched again for each check.
            if ((PlayerCode.isHwgTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                    || PlayerCode.isRtcHostTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                    || PlayerCode.isRtcRoomBedTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                    || PlayerCode.isRtcVisitTerminal(DataProviderUtil.getInstance().getDataProvider().getCode())
                    || PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getCode()))
                    && PackageUtils.checkAppInstalled(context, "com.iflytek.vflynote")) {
                Intent intentStart = context.getPackageManager().getLaunchIntentForPackage("com.iflytek.vflynote");
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, so nothing is started then.
                if (intentStart != null) {
                    // NEW_TASK is required because the start goes through the application context
                    // rather than an Activity.
                    intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LauncherApplication.getAppContext().startActivity(intentStart);
                }
            }
        }
    }

    /**
     * 设置usb供电状态
     */
    private void setUsbPowerState() {
        // USB power is switched off only when both checks pass; otherwise the state is left
        // unchanged.
        if (PlayerCode.isPlayerTV("WM_9")
                && DataProvider.getInstance().isLango351(LauncherApplication.getAppContext())) {
            ReceiverIpcHelper.setUsbPower(false);
        }
    }
}
