/*
 * Shows a dialog with two sync actions and a close button, all handled by one click listener that
 * holds the dialog. On each click the listener looks up the PlayerIpInfoManager from
 * ManagerProvider. The terminal-information button calls syncPlayerInfo, the IP button calls
 * broadcastIpInfo, and close cancels the dialog. The sync buttons leave the dialog open, so either
 * action can be triggered again and again.
 */
package cn.renleno.www.player.activity.hospital.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.hospital.PlayerIpInfoManager;

public class SyncInformationMenu {



    public static void build(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.sync_information_layout, null);

        AlertDialog d = new CustomAlertDialog.Builder(context)
                .setView(ll)
                .show();

        SyncInformationButtonListener sl = new SyncInformationButtonListener(context, d);
        ll.findViewById(R.id.synchronous_terminal_information).setOnClickListener(sl);
        ll.findViewById(R.id.synchronous_ip).setOnClickListener(sl);
        ll.findViewById(R.id.close).setOnClickListener(sl);

    }

    private static class SyncInformationButtonListener implements View.OnClickListener {

        Context context;
        AlertDialog d;

        public SyncInformationButtonListener(Context context, AlertDialog d) {
            this.context = context;
            this.d=d;
        }

        @Override
        public void onClick(View v) {
            // The manager is fetched and cast on every click, including close, where it is not
            // used.
            PlayerIpInfoManager playerIpInfoManager = (PlayerIpInfoManager) ManagerProvider.getManager(ManagerProvider.PLAYERIPINFOMANAGER);
            switch (v.getId()) {
                case R.id.synchronous_terminal_information:
                    playerIpInfoManager.syncPlayerInfo();
                    break;
                case R.id.synchronous_ip:
                    playerIpInfoManager.broadcastIpInfo();
                    break;
                case R.id.close:
                    // Only this case dismisses the dialog; it then falls through to the empty
                    // default.
                    d.cancel();
                default:
                    break;
            }
        }
    }


}
