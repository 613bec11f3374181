/*
 * Tracks whether the screen is on or off in sScreenOnOff and reports each change through
 * ActionManager's screen-state handler. On screen-on, boards where BaseBoard.isDiNeiKe() holds or
 * the board is QuanShiTongRK3368Board also get the delay_dark_screen setting re-applied from
 * GlobalVar.sIsScreenOffForBedDevice.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.services.board.QuanShiTongRK3368Board;
import cn.renleno.www.player.services.board.core.BaseBoard;

public class ScreenStateReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenStateReceiver.class.getSimpleName();

    /**
     * Public and static so other code can read the last known state: 1 for on, 0 for off, and -1
     * until the first broadcast arrives.
     */
    public static int sScreenOnOff = -1;

    /**
     * Serves here only as a holder for the int state constants.
     */
    private @interface ScreenState {

        int ON = 1;
        int OFF = 0;
        int UNKOWN = -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === " + getClass().getSimpleName());
        if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())) {
            Log.e(TAG, "ScreenStateReceiver Intent.ACTION_SCREEN_ON");
            sScreenOnOff = ScreenState.ON;
            // sScreenOnOff is updated before the handler is called, so anything that reads it
            // during the report sees the new state.
            ActionManager.instance().getHandler(ActionManager.REPORT_SCREEN_STATE)
                    .handle(true, null);
            if (BaseBoard.isDiNeiKe() || BaseBoard.isBoard(QuanShiTongRK3368Board.class)) {
                Log.e(TAG, "ScreenStateReceiver  sIsScreenOffForBedDevice " + GlobalVar.sIsScreenOffForBedDevice);
                YhdjHelper.initAmplify(LauncherApplication.getAppContext(), "delay_dark_screen",
                        BundleKit.setValue(GlobalVar.sIsScreenOffForBedDevice));
            }
        } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
            Log.e(TAG, "ScreenStateReceiver Intent.ACTION_SCREEN_OFF");
            sScreenOnOff = ScreenState.OFF;
            ActionManager.instance().getHandler(ActionManager.REPORT_SCREEN_STATE)
                    .handle(true, null);
        }
    }
}
