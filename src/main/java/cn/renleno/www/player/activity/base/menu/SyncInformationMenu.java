/*
 * Shows a small dialog whose three buttons ask PlayerIpInfoManager to sync the terminal
 * information, broadcast the IP information, or close the dialog. A single listener instance keeps
 * the dialog and dispatches each click by view id.
 */
package cn.renleno.www.player.activity.base.menu;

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

    public static void build(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 绑定布局文件
        LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.sync_information_layout, null);

        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
        // One listener is shared by all three buttons; it keeps the dialog so the close button can
        // cancel it.
        View.OnClickListener sl = new SyncInformationButtonListener(context, d);
        ll.findViewById(R.id.synchronous_terminal_information).setOnClickListener(sl);
        ll.findViewById(R.id.synchronous_ip).setOnClickListener(sl);
        ll.findViewById(R.id.close).setOnClickListener(sl);
    }


    private static class SyncInformationButtonListener implements View.OnClickListener {
        Context context;
        AlertDialog d;

        public SyncInformationButtonListener(Context context, AlertDialog d) {
            this.context = context;
            this.d = d;
        }
        @Override
        public void onClick(View v) {
            // The manager is looked up again on every click, including close, and the cast
            // requires ManagerProvider to return a PlayerIpInfoManager for this key.
            PlayerIpInfoManager playerIpInfoManager =
                    (PlayerIpInfoManager) ManagerProvider.getManager(ManagerProvider.PLAYERIPINFOMANAGER);
            switch (v.getId()) {
                //同步终端信息
                case R.id.synchronous_terminal_information:
                    playerIpInfoManager.syncPlayerInfo();
                    break;
                //广播ip信息
                case R.id.synchronous_ip:
                    playerIpInfoManager.broadcastIpInfo();
                    break;
                //关闭对话框
                case R.id.close:
                    d.cancel();
                    break;
            }
        }
    }
}
